package app.kyc

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.core.ProgressDialogFragment
import com.belvalix.R
import com.belvalix.ui.LoanStepsActivity
import com.belvalix.viewmodel.PersonalDetailsViewModel
import data.PersonalDetailsBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import prefs.SharedPrefHelper
import widgets.MessageSnackbar

@AndroidEntryPoint
class PersonalDetailsFragment : Fragment() {

    private val viewModel: PersonalDetailsViewModel by viewModels()
    private var binding: PersonalDetailsBinding? = null

    private var dummyDataJob: Job? = null

    private var authToken: String? = null
    private var advertisingId: String? = null
    private var stateList: List<*>? = null
    private var employmentTypeList: List<*>? = null
    private var loadingDueListViewVisibility: List<*>? = null
    private var dummyDataReadyState = false

    // Starts a new request unless the previous one is still running
    private fun requestDummyData() {
        // isActive != true covers both a null job and a finished or cancelled one, so a new
        // request starts only when none is running. Repeated taps never overlap.
        if (dummyDataJob?.isActive != true) {
            dummyDataJob = lifecycleScope.launch {
                viewModel.getDummyData(authToken)
            }
        }
    }

    /**
     * Clearing the reference lets the next requestDummyData start a fresh request.
     */
    private fun cancelDummyDataJob() { dummyDataJob?.cancel(); dummyDataJob = null }

    /**
     * Only valid while the view exists. The binding is null before onCreateView and after
     * onDestroyView.
     */
    private fun showSnackbar(message: String) { MessageSnackbar.make(binding!!.root, message).show() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing activity leaves authToken null. A missing key yields an empty string instead.
        authToken =
            activity?.let { SharedPrefHelper(it).prefs.getString("xcc-auth", "") }
        val sharedPreferences: SharedPreferences? = activity?.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        advertisingId = sharedPreferences?.getString("google_advertising_id", "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.personal_details, container, false)
        binding = PersonalDetailsBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending request tied to this view. It also closes the progress dialog from
        // button1, found by the tag it was shown with.
        cancelDummyDataJob()
        val progressFragment = parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
        progressFragment?.dismiss()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? LoanStepsActivity)?.updateProgressBars(4)

        (activity as? LoanStepsActivity)?.setStatusMessage(resources.getString(R.string.resuming))
        (activity as? LoanStepsActivity)?.setBackButtonVisible("", false)

        // Observers are bound to viewLifecycleOwner, so they are removed with the view and do not
        // reach a nulled binding.
        viewModel.initiateDummyDataResponse.observe(viewLifecycleOwner) { response ->
            dummyDataReadyState = response?.isStatus == true
            if (response == null) {
                showSnackbar(getString(R.string.setback_message))
            }
        }
        // Chain: button1 requests the email status, and its result is posted with the personal
        // information. The outcome arrives in personalInfoResponse.
        viewModel.emailStatusResponse.observe(viewLifecycleOwner) { response ->
            viewModel.postPersonalInformation(authToken, response)
        }
        viewModel.personalInfoResponse.observe(viewLifecycleOwner) { response ->
            if (response?.isStatus != true) {
                showSnackbar(response?.message ?: resources.getString(R.string.message))
            } else {
                (activity as? LoanStepsActivity)?.showStep(4)
            }
        }
        viewModel.getStateResponse.observe(viewLifecycleOwner) { response ->
            if (response?.isStatus == true) {
                stateList = response.data
            }
        }
        viewModel.updateErrorMessageResponse.observe(viewLifecycleOwner) { errorMessage ->
            showSnackbar(errorMessage ?: getString(R.string.setback_message))
        }

        viewModel.getDummyData(authToken)

        binding!!.button.setOnClickListener(View.OnClickListener {
            requestDummyData()
        })

        binding!!.button1.setOnClickListener(View.OnClickListener {
            val checkBox = binding!!.checkBox
            val checkBox1 = binding!!.checkBox1

            // Both checkboxes must be checked. Each unchecked one shows the same message and stops
            // before the progress dialog appears.
            if (!checkBox.isChecked) {
                showSnackbar(resources.getString(R.string.thank_you))
                return@OnClickListener
            }
            if (!checkBox1.isChecked) {
                showSnackbar(resources.getString(R.string.thank_you))
                return@OnClickListener
            }

            // This tag must match the lookup in onDestroyView, or the dialog stays open.
            ProgressDialogFragment().show(parentFragmentManager, "ProgressDialogFragment")
            viewModel.getEmailStatus(authToken, advertisingId)
        })
    }
}
