/*
 * Fragment for the selfie step of the loan flow. onCreate reads the auth token and advertising id
 * from shared preferences, creates the loading dialog, and initializes the face SDK for
 * production. An init failure is reported to Sentry rather than thrown. onCreateView builds
 * GenericBinding by hand only after confirming that four required views exist, and it registers
 * LoanStateHandler observers for actions 3 and 1. onViewCreated updates the host activity and
 * wires the action button to DispatchingClickListener. Polling runs through a Handler and
 * PollRunnable and is guarded by isPolling. onDestroyView tears all of this down, and the
 * companion helpers are shared with SelfieCaptureHandler.
 */
package app.kyc

import ai.syvevia.faceclient.config.DTFLConfig
import ai.syvevia.faceclient.sdk.SyveViaFL
import ai.syvevia.faceclient.utils.SyveViaEnvironment
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBindings
import app.common.GenericBinding
import app.core.BusinessException
import app.core.ErrorReporter
import dialogs.LoadingDialog
import api.ErrorResult
import app.prefs.SharedPrefHelper
import app.support.PollRunnable
import com.belvalix.R
import com.belvalix.ui.LoanStepsActivity
import com.belvalix.viewmodel.SelfieViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.core.AppExceptionScope
import io.sentry.Sentry
import java.io.ByteArrayOutputStream

@AndroidEntryPoint
class SelfieFragment :
    Hilt_SelfieFragment() {

    /**
     * The view model is scoped to this fragment, so it survives view re-creation but not the
     * fragment itself.
     */
    val viewModel: SelfieViewModel by viewModels()
    /**
     * It is set in onCreate. Any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var loadingDialog: LoadingDialog
    /**
     * It is empty if the key is missing, and null if there was no activity when onCreate ran.
     */
    var authToken: String? = null
    var advertisingId: String? = null
    /**
     * It is non-null only between onCreateView and onDestroyView. Callers dereference it with !!.
     */
    var binding: GenericBinding? = null
    private var pollRunnable: PollRunnable? = null
    /**
     * While this is true, schedulePoll does nothing, so only one poll chain runs at a time.
     */
    var isPolling = false
    /**
     * A Handler made with no arguments is bound to the looper of the thread that constructs the
     * fragment.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The token is read from the helper's prefs under "xcc-auth" and falls back to an empty
        // string.
        authToken =
            activity?.let { SharedPrefHelper(it) }
                ?.let { (it.prefs as SharedPreferences).getString("xcc-auth", "") }
        advertisingId = activity?.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            ?.getString("google_advertising_id", "")

        loadingDialog = LoadingDialog(requireActivity())

        val config = DTFLConfig()
        config.setSyveViaEnvironment(SyveViaEnvironment.PRODUCTION)

        // Init errors are caught, so the fragment is still created. The failure is only reported.
        try {
            SyveViaFL.init(
                requireActivity(),
                config,
                "YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET"
            )

        } catch (e: Exception) {

            val customException = BusinessException(
                getString(R.string.digi_initialization_failed, e.message),
                getString(R.string.digi_init_failed),
                e
            )

            try {
                val appContext = ErrorReporter.appContext
                val uid = appContext
                    .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    .getString("userId", "")
                Sentry.captureException(customException, AppExceptionScope(14, uid, customException))
            } catch (ignored: java.lang.Exception) {
                // a failure while reporting is ignored
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog is dismissed here so it does not outlive the view.
        loadingDialog.dismiss()
        // Cancelling stops any queued poll from running after the binding is cleared on the next
        // line.
        cancelPoll()
        binding = null
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.kyc_selfie, container, false)
        // id of the first required view that is missing
        var missingId = R.id.btnInitiateAadharOtp
        // missingId is updated before each lookup, so the throw below names the first view not
        // found. For example, if the button exists but the checkbox does not, the message names
        // checkTermAadhar.
        val initiateAadharBtn = ViewBindings.findChildViewById<Button>(view, R.id.btnInitiateAadharOtp)
        if (initiateAadharBtn != null) {
            missingId = R.id.checkTermAadhar
            val checkTermAadhar = ViewBindings.findChildViewById<CheckBox>(view, R.id.checkTermAadhar)
            if (checkTermAadhar != null) {
                missingId = R.id.imgCaptchaAadhar
                if (ViewBindings.findChildViewById<ImageView>(view, R.id.imgCaptchaAadhar) != null) {
                    missingId = R.id.tvCaptchaError
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.tvCaptchaError) != null) {
                        // Only the button and checkbox are stored. The captcha image and error
                        // text are only checked for presence. The cast needs the layout root to be
                        // a RelativeLayout.
                        binding = GenericBinding(view as RelativeLayout, initiateAadharBtn, checkTermAadhar, 9)
                        // Both observers use viewLifecycleOwner, so they are removed when the view
                        // is destroyed.
                        viewModel.updateErrorMessageResponse
                            .observe(viewLifecycleOwner, LoanStateHandler(this, 3)::invoke)
                        viewModel.getStateResponse.observe(viewLifecycleOwner, LoanStateHandler(this, 1)::invoke)
                        return binding!!.root as RelativeLayout
                    }
                }
            }
        }
        // getResourceName returns the full "package:type/entry" name, which makes the message easy
        // to trace.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }


    /**
     * Safe casts mean the host updates are skipped when the host is not a LoanStepsActivity. The
     * progress bar is set to 3 and the back button is hidden.
     */
    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        (activity as? LoanStepsActivity)?.updateProgressBars(3)
        (activity as? LoanStepsActivity)?.setStatusMessage(resources.getString(R.string.status_selfie))
        (activity as? LoanStepsActivity)?.setBackButtonVisible("", false)

        // The string is null when the argument is absent, and it is handed to the click listener
        // as is.
        val base64Data = arguments?.getString("captcha_base64")
        (binding!!.actionView as Button).setOnClickListener(DispatchingClickListener(0, this, base64Data))
    }

    /**
     * Calling this while polling is already running does nothing.
     */
    fun schedulePoll() {
        if (isPolling) {
            return
        }
        isPolling = true
        val runnable = PollRunnable(15, this)
        pollRunnable = runnable
        // post runs the first poll on the handler's looper after the current message finishes.
        handler.post(runnable)
    }

    fun cancelPoll() {
        // isPolling is cleared first so a later schedulePoll can start again. removeCallbacks
        // drops only pending posts of this runnable.
        isPolling = false
        pollRunnable?.let { handler.removeCallbacks(it) }
    }

    companion object {
        /**
         * The dialog is dismissed before the toast. A null responseMessage falls back to "Unknown
         * Error".
         */
        fun showError(fragment: SelfieFragment, response: ErrorResult) {
            fragment.loadingDialog.dismiss()
            Toast.makeText(
                fragment.activity,
                response.responseMessage ?: "Unknown Error",
                Toast.LENGTH_LONG
            ).show()
        }


        /**
         * Encodes at JPEG quality 100, which drops any alpha channel. NO_WRAP keeps the base64
         * output on one line with no newlines.
         */
        fun encodeBitmap(bitmap: Bitmap): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP)
        }
    }

}
