/*
 * Drives the personal-details loan step. onCreate reads the auth token and advertising id from
 * preferences, and the view is then inflated and bound. onViewCreated wires five view-model
 * streams to StateObserver instances with indices 0 to 4 and requests the initial data. The submit
 * button checks two checkboxes before it shows a progress dialog and sends the update, and the
 * email button sends the trimmed input for validation. A single Job handle keeps requestDummyData
 * from overlapping itself; onDestroyView cancels that job, dismisses the progress dialog by tag
 * and clears the binding.
 */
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
import com.belvalix.models.EmploymentTypeItem
import com.belvalix.models.MaritalStatusItem
import com.belvalix.models.MonthlyIncomeRangeItem
import com.belvalix.ui.LoanStepsActivity
import com.belvalix.viewmodel.PersonalDetailsViewModel
import data.PersonalDetailsBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.prefs.SharedPrefHelper
import messages.MessageSnackbar

@AndroidEntryPoint
class PersonalDetailsFragment : Hilt_PersonalDetailsFragment() {

    val viewModel: PersonalDetailsViewModel by viewModels()
    /**
     * Non-null only between onCreateView and onDestroyView; the binding!! uses below depend on
     * running inside that window.
     */
    var binding: PersonalDetailsBinding? = null

    /**
     * Holds the latest launch from requestDummyData, so a call made while it is active does
     * nothing and onDestroyView can cancel it.
     */
    private var dummyDataJob: Job? = null

    var authToken: String? = null
    private var advertisingId: String? = null
    var bankOptions: List<MaritalStatusItem>? = null
    var cityOptions: List<EmploymentTypeItem>? = null
    var incomeRangeList: List<MonthlyIncomeRangeItem> = emptyList()
    var stateFlag = false

    // Starts a new request unless the previous one is still running
    fun requestDummyData() {
        // isActive != true covers both a null job and one that has finished or been cancelled.
        if (dummyDataJob?.isActive != true) {
            dummyDataJob = lifecycleScope.launch {
                viewModel.getDummyData(authToken)
            }
        }
    }

    fun cancelDummyDataJob() { dummyDataJob?.cancel(); dummyDataJob = null }

    fun showSnackbar(message: String) { MessageSnackbar.make(binding!!.root, message).show() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
        cancelDummyDataJob()
        // Found by the same tag the submit click uses, so a dialog still open goes away with the
        // view; the state-loss variant still dismisses after the activity has saved its state.
        val progressFragment = parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
        progressFragment?.dismissAllowingStateLoss()
        // Released so the destroyed view is not kept; any binding!! after this throws.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? LoanStepsActivity)?.updateProgressBars(4)

        (activity as? LoanStepsActivity)?.setStatusMessage(resources.getString(R.string.resuming))
        (activity as? LoanStepsActivity)?.setBackButtonVisible("", false)

        // Each observer follows viewLifecycleOwner, so it detaches when the view is destroyed;
        // each stream gets the same fragment with its own index from 0 to 4.
        viewModel.initiateDummyDataResponse.observe(viewLifecycleOwner, StateObserver(this, 0)::invoke)
        viewModel.emailStatusResponse.observe(viewLifecycleOwner, StateObserver(this, 1)::invoke)
        viewModel.personalInfoResponse.observe(viewLifecycleOwner, StateObserver(this, 2)::invoke)
        viewModel.getStateResponse.observe(viewLifecycleOwner, StateObserver(this, 3)::invoke)
        viewModel.updateErrorMessageResponse.observe(viewLifecycleOwner, StateObserver(this, 4)::invoke)

        // Called directly rather than through requestDummyData, so this first load is not tracked
        // by dummyDataJob and cannot be cancelled by it.
        viewModel.getDummyData(authToken)

        binding!!.button.setOnClickListener(View.OnClickListener {
            // The email is read at click time and surrounding whitespace is trimmed before
            // validation.
            viewModel.emailValidation(authToken, binding!!.emailInput.text.toString().trim())
        })

        binding!!.button1.setOnClickListener(View.OnClickListener {
            val checkBox = binding!!.checkBox
            val checkBox1 = binding!!.checkBox1

            // Both boxes must be ticked; either one left unticked shows the same thank_you
            // snackbar and sends nothing.
            if (!checkBox.isChecked) {
                showSnackbar(resources.getString(R.string.thank_you))
                return@OnClickListener
            }
            if (!checkBox1.isChecked) {
                showSnackbar(resources.getString(R.string.thank_you))
                return@OnClickListener
            }

            // This tag must match the lookup in onDestroyView, or the dialog would outlive the
            // view.
            ProgressDialogFragment().show(parentFragmentManager, "ProgressDialogFragment")
            viewModel.updatePersonalInfo(authToken, personalDetailsRequest())
        })
    }
}
