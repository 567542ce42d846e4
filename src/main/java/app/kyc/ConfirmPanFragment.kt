package app.kyc

import android.content.Context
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
import databinding.FragmentConfirmPanBinding
import com.belvalix.R
import com.belvalix.models.ConfirmPanRequest
import com.belvalix.models.KYCData
import com.belvalix.ui.LoanStepsActivity
import com.belvalix.viewmodel.ConfirmPANViewModel
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import dialogs.LoadingDialog
import app.prefs.SharedPrefHelper

/**
 * Shows the KYC name, gender, masked PAN and date of birth; PanClickListener sends the PAN as
 * CONFIRMED or DENIED and ConfirmPanStateObserver moves the flow on from the customer state.
 */
@AndroidEntryPoint
class ConfirmPanFragment : Hilt_ConfirmPanFragment() {
    lateinit var binding: FragmentConfirmPanBinding
    private var kycData: KYCData? = null
    var authToken: String? = null
    lateinit var loadingDialog: LoadingDialog
    private var pan: String? = null  // Store PAN value
    var advertisingId: String? = null  // Store Google Ad ID

    /**
     * Ensures a state poll is posted at most once until it runs or cancelCallback clears it.
     */
    private var callbackPosted = false

    val viewModel: ConfirmPANViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getString yields "" when the key is absent, so authToken is null only when there is no
        // activity.
        authToken = activity?.let { SharedPrefHelper(it).prefs.getString("xcc-auth", "") }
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
            binding = FragmentConfirmPanBinding(view as ConstraintLayout, button, callButton, dobText, genderText, nameText, panText)
            return view
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
    private val handler = Handler()
    private var pendingRunnable: Runnable? = null

    /**
     * Posts one customer-state request while the workflow is PROCESSING; ConfirmPanStateObserver
     * handles its reply.
     */
    fun scheduleCallback() {
        if (!callbackPosted) {
            callbackPosted = true
            pendingRunnable = Runnable {
                callbackPosted = false
                authToken?.let { viewModel.getState(it) }
            }
            handler.post(pendingRunnable!!)
        }
    }

    /**
     * Clearing the flag lets a later response schedule the poll again.
     */
    fun cancelCallback() {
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

        // Each stream gets its own variant: 0 for state, 1 for the error-message update, 2 for the
        // confirm response.
        viewModel.getStateResponse.observe(viewLifecycleOwner, ObserverAdapter(0, ConfirmPanStateObserver(this, 0)))
        viewModel.updateErrorMessageResponse.observe(viewLifecycleOwner, ObserverAdapter(0, ConfirmPanStateObserver(this, 1)))
        viewModel.confirmPANResponse.observe(viewLifecycleOwner, ObserverAdapter(0, ConfirmPanStateObserver(this, 2)))

        binding!!.button.setOnClickListener(PanClickListener(this, 0))

        binding!!.callButton.setOnClickListener(PanClickListener(this, 1))
    }

    fun confirmPan(status:String) {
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
        // Removing the posted runnable keeps a poll from firing after the view is gone.
        cancelCallback()
        loadingDialog.dismiss()
    }
}
