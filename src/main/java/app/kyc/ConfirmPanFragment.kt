package app.kyc

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import app.core.ErrorReporter
import app.location.LocationTracker
import com.belvalix.R
import com.belvalix.models.ConfirmPanRequest
import com.belvalix.models.KYCData
import com.belvalix.ui.LoanStep
import com.belvalix.ui.LoanStepsActivity
import com.belvalix.utils.MessageCodes
import com.belvalix.viewmodel.ConfirmPANViewModel
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import dialog.LoadingDialog
import prefs.SharedPrefHelper

/**
 * Shows the KYC name, gender, masked PAN and date of birth, and sends the PAN with status "update"
 * or "retake". Every handled server outcome except the limit-exceeded one ends by moving the host
 * to the next loan step.
 */
@AndroidEntryPoint
class ConfirmPanFragment : Fragment() {
    private var binding: LocationTracker? = null
    private var kycData: KYCData? = null
    private var authToken: String? = null
    private lateinit var loadingDialog: LoadingDialog
    private var pan: String? = null  // Store PAN value
    private var advertisingId: String? = null  // Store Google Ad ID

    /**
     * Ensures the step change is posted at most once until cancelCallback clears it.
     */
    private var callbackPosted = false

    private val viewModel: ConfirmPANViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getString yields "" when the key is absent, so authToken is null only when there is no
        // activity.
        authToken = activity?.let { SharedPrefHelper(it).preferences.getString("xcc-auth", "") }
        advertisingId = activity?.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)?.getString("google_advertising_id", "")
        loadingDialog = LoadingDialog(requireActivity())
        // Without this argument kycData stays null: the detail views keep their layout text and
        // pan stays null.
        arguments?.getString("kyc_data")?.let { kycJson ->
            kycData = Gson().fromJson(kycJson, KYCData::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_confirm_pan, container, false)

        // Initialize ViewBinding; every looked-up view is required
        var missingId = 2131361915
        // missingId is set before each lookup, so an early return@run leaves it naming the view
        // that was not found. A complete set returns from onCreateView, and only a failed lookup
        // reaches the throw.
        run {
            val button = ViewBindings.findChildViewById<Button>(view, 2131361915) ?: return@run
            missingId = 2131361961
            // This card is only checked for presence and is not kept in binding.
            ViewBindings.findChildViewById<CardView>(view, 2131361961) ?: return@run
            missingId = 2131362794
            val callButton = ViewBindings.findChildViewById<TextView>(view, 2131362794) ?: return@run
            missingId = 2131362810
            val dobText = ViewBindings.findChildViewById<TextView>(view, 2131362810) ?: return@run
            missingId = 2131362814
            val genderText = ViewBindings.findChildViewById<TextView>(view, 2131362814) ?: return@run
            missingId = 2131362825
            val nameText = ViewBindings.findChildViewById<TextView>(view, 2131362825) ?: return@run
            missingId = 2131362828
            val panText = ViewBindings.findChildViewById<TextView>(view, 2131362828) ?: return@run
            binding = LocationTracker(view as ConstraintLayout, button, callButton, dobText, genderText, nameText, panText)
            return view
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
    private val handler = Handler()
    private var pendingRunnable: Runnable? = null

    /**
     * Posting defers the step change until the current observer call returns, so the
     * loadingDialog.dismiss after the when still runs first.
     */
    private fun scheduleCallback() {
        if (!callbackPosted) {
            callbackPosted = true
            pendingRunnable = Runnable {
                (activity as? LoanStepsActivity)?.updateProgressBar(12, (activity as? LoanStepsActivity)?.getTotalSteps() ?: 14)
                (activity as? LoanStepsActivity)?.goToNextStep(LoanStep.PAN_CONFIRMATION)
            }
            handler.post(pendingRunnable!!)
        }
    }

    /**
     * Clearing the flag lets a later response schedule the step change again.
     */
    private fun cancelCallback() {
        pendingRunnable?.let { handler.removeCallbacks(it) }
        callbackPosted = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? LoanStepsActivity)?.setStatusMessage(getString(R.string.message_pannotvalidated_contactcustomercare))
        (activity as? LoanStepsActivity)?.setBackButtonVisible("pan", true)

        // Populate UI from KYC data
        kycData?.let { kyc ->
            binding!!.nameText.text = listOfNotNull(kyc.firstName, kyc.middleName, kyc.lastName).joinToString(" ")
            binding!!.genderText.text = kyc.gender ?: "N/A"
            // pan keeps the unmasked value for the request, and only the view shows the masked
            // form. With no PAN in the KYC data, "N/A" is what gets sent.
            pan = kyc.pan ?: "N/A"
            binding!!.panText.text = app.core.ErrorReporter.maskAccount(kyc.pan ?: "N/A")
            binding!!.dobText.text = kyc.dob ?: "N/A"
        }

        // Observe ViewModel Response
        viewModel.getStateResponse.observe(viewLifecycleOwner) { response ->
            if(response == null) return@observe
            val messageCode = response.messageCode
            val data = response.data

            when(messageCode) {
                MessageCodes.PAN_UNDER_REVIEW ->{
                    // An invalid result here leaves the step unchanged and shows no message.
                    if(data.valid) {
                        (activity as? LoanStepsActivity)?.updateProgressBar(12, (activity as? LoanStepsActivity)?.getTotalSteps() ?: 14)
                        scheduleCallback()
                    }
                }
                // Only a message is shown; the step does not advance.
                MessageCodes.PAN_VERIFY_LIMIT_EXCEED_VERIFICATION_IN_PROGRESS_NEWPAN_SAVED->{
                    (activity as? LoanStepsActivity)?.showDelayedSnackbar(
                        message="PAN verification limit exceeds today verification in progress please try other loan options",
                        duration= Snackbar.LENGTH_INDEFINITE, delayMillis = 500
                    )
                }

                MessageCodes.PAN_VERIFICATION_COMPLETED,MessageCodes.PAN_NOT_DETAILS_SAVED,MessageCodes.PAN_VERIFICATION_ERROR,MessageCodes.PAN_VALIDATE,MessageCodes.SOMETHING_WENT_WRONG  -> {

                    // COMPLETED and VALIDATE advance without a message; the other three show one
                    // first.
                    if (messageCode!=MessageCodes.PAN_VERIFICATION_COMPLETED&&messageCode!=MessageCodes.PAN_VALIDATE){
                        (activity as? LoanStepsActivity)?.showDelayedSnackbar(
                            message=(activity as? LoanStepsActivity)?.getProperMessageByMessageCodes(messageCode,data.message.toString()),
                            duration= Snackbar.LENGTH_INDEFINITE, delayMillis =500
                        )
                    }
                    (activity as? LoanStepsActivity)?.updateProgressBar(12, (activity as? LoanStepsActivity)?.getTotalSteps() ?: 14)
                    scheduleCallback()
                }
                else -> {
                    (activity as? LoanStepsActivity)?.showDelayedSnackbar(message=data.message.toString(), duration=Snackbar.LENGTH_INDEFINITE, delayMillis =500)
                    (activity as? LoanStepsActivity)?.updateProgressBar(12, (activity as? LoanStepsActivity)?.getTotalSteps() ?: 14)
                    scheduleCallback()
                }
            }

            loadingDialog.dismiss()
        }

        // Handle Update Error Response
        viewModel.updateErrorMessageResponse.observe(viewLifecycleOwner) { response ->
            loadingDialog.dismiss()
            // The dialog is dismissed before the null check, so a null response still closes it.
            if(response == null) return@observe
            val messageCode = response.messageCode
            val data = response.data
            (activity as? LoanStepsActivity)?.showDelayedSnackbar(message=(activity as? LoanStepsActivity)?.getProperMessageByMessageCodes(messageCode,data.message.toString()), duration=Snackbar.LENGTH_INDEFINITE, delayMillis=500)
        }

        // Handle Confirm PAN Response
        viewModel.confirmPANResponse.observe(viewLifecycleOwner) { response ->
            if(response == null) return@observe
            val messageCode = response.messageCode
            val data = response.data

            // Codes not listed here produce no message and no step change.
            when(messageCode){
                MessageCodes.PAN_MATCH_WITH_E_PAN->{
                    // The original KYC PAN is shown first and is replaced below when this screen
                    // was opened for a PAN update.
                    binding?.panText?.text = ErrorReporter.maskAccount(kycData?.pan ?: "N/A")
                    (activity as? LoanStepsActivity)?.showDelayedSnackbar(
                        message=(activity as? LoanStepsActivity)?.getProperMessageByMessageCodes(messageCode,data.message
                            .toString()), duration=Snackbar.LENGTH_LONG, delayMillis=500
                    )
                        // getInt defaults to -1 and null arguments give null, so only an explicit
                        // 1 swaps in new_pan_value.
                        arguments?.getInt("FromPanUpdate",-1).let {
                            if (it == 1){
                                binding?.panText?.text = app.core.ErrorReporter.maskAccount(data.new_pan_value ?: "N/A")
                                kycData?.pan = data.new_pan_value
                                pan = data.new_pan_value
                                ( requireActivity() as LoanStepsActivity).updateKycJsonAndPersonalData(kycData.toString())
                            }
                        }
                    (activity as? LoanStepsActivity)?.updateProgressBar(12, (activity as? LoanStepsActivity)?.getTotalSteps() ?: 14)
                    scheduleCallback()


                }
                MessageCodes.PAN_NOT_DETAILS_SAVED,MessageCodes.PAN_VERIFICATION_ERROR,MessageCodes.PAN_VALIDATE, MessageCodes.SOMETHING_WENT_WRONG ->{
                    (activity as? LoanStepsActivity)?.showDelayedSnackbar(
                        message=(activity as? LoanStepsActivity)?.getProperMessageByMessageCodes(messageCode,data.message
                            .toString()), duration=Snackbar.LENGTH_INDEFINITE, delayMillis=500
                    )
                    (activity as? LoanStepsActivity)?.updateProgressBar(12, (activity as? LoanStepsActivity)?.getTotalSteps() ?: 14)
                    scheduleCallback()
                }
            }
        }

        binding!!.button.setOnClickListener {
            // Call confirmPan API
            confirmPan("update")
        }

        binding!!.callButton.setOnClickListener {
            confirmPan("retake")
        }
    }

    private fun confirmPan(status:String) {
        // Only a null token is rejected; an empty token is passed on.
        if (authToken == null) {
            Toast.makeText(context, "Authentication token missing", Toast.LENGTH_SHORT).show()
            return
        }
        val request = ConfirmPanRequest()
        // pan is null here when no kyc_data argument was supplied.
        request.pan = pan
        request.status = status

        viewModel.confirmPAN(authToken!!, request )

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the posted runnable keeps a step change from firing after the view is gone.
        cancelCallback()
        binding = null
        loadingDialog.dismiss()
    }
}
