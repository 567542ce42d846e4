package app.kyc

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.support.ClickHandler
import com.belvalix.R
import com.belvalix.ui.LoanStepsActivity
import com.belvalix.viewmodel.PanVerificationViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentPanVerificationBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import messages.MessageSnackbar

/**
 * The PAN entry step: ClickHandler(5) checks the PAN and the consent and sends the PAN to
 * fetch-pan; KycStateHandler moves the flow on from the replies ("confirm-pan" opens the confirm
 * form). Opened for "confirm-pan" with the PAN details in "kyc_data", it opens that form at once.
 */
@AndroidEntryPoint
class PanVerificationFragment : Hilt_PanVerificationFragment() {
    lateinit var binding: FragmentPanVerificationBinding
    var authToken: String? = null
    var advertisingId: String? = null
    private val panViewModel: PanVerificationViewModel by viewModels()
    private var pollJob: Job? = null

    /** The PAN details to show in the confirm form, handed over once. */
    private var pendingKycData: String? = null

    fun getViewModel(): PanVerificationViewModel = panViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPref = activity?.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        authToken = sharedPref?.getString("xcc-auth", "")
        advertisingId = sharedPref?.getString("google_advertising_id", "")
        // On re-creation the FragmentManager restores the confirm form itself.
        if (savedInstanceState == null && arguments?.getString("redirection") == "confirm-pan") {
            pendingKycData = arguments?.getString("kyc_data")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPanVerificationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? LoanStepsActivity)?.setStatusMessage(getString(R.string.pan_entry_status))
        (activity as? LoanStepsActivity)?.setBackButtonVisible("", false)

        binding.editText.addTextChangedListener(InputTextWatcher(0, this))
        binding.submitButton.setOnClickListener(ClickHandler(5, this))

        // 0 for the fetch-pan reply, 1 for the polled state, 2 for the error-message update.
        panViewModel.updatePANResponse.observe(viewLifecycleOwner, ObserverAdapter(0, KycStateHandler(this, 0)))
        panViewModel.getStateResponse.observe(viewLifecycleOwner, ObserverAdapter(0, KycStateHandler(this, 1)))
        panViewModel.updateErrorMessageResponse.observe(viewLifecycleOwner, ObserverAdapter(0, KycStateHandler(this, 2)))

        pendingKycData?.let { kycJson ->
            pendingKycData = null
            // The same hand-over as KycStateHandler's for "confirm-pan": Back returns here.
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, ConfirmPanFragment().apply {
                    arguments = Bundle().apply { putString("kyc_data", kycJson) }
                })
                .addToBackStack(null)
                .commit()
        }
    }

    fun showSnackbar(message: String) {
        MessageSnackbar.make(binding.root, message).show()
    }

    /** Requests the customer state every five seconds until stopStatePolling or the view ends. */
    fun startStatePolling() {
        if (pollJob?.isActive == true) return
        pollJob = viewLifecycleOwner.lifecycleScope.launch {
            while (true) {
                authToken?.let { panViewModel.getState(it) }
                delay(5000L)
            }
        }
    }

    fun stopStatePolling() {
        pollJob?.cancel()
        pollJob = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopStatePolling()
    }
}
