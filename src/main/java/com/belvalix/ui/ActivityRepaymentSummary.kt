/*
 * Shows the repayment summary for one loan passed in the launching intent, then moves the customer
 * to the next workflow step based on server replies. onCreate fills the views from the loan_data
 * extra, wires the pay button and observes four view model streams. The pay-in stream opens the
 * returned link through the activity-result launcher, and the other three all go to handleState.
 * handleState reads the workflow status, state and module name from a CustomerStateResponse. It
 * then opens another screen and finishes this one, shows a dialog, or keeps polling through
 * pollingJob, which is the state shared between polling and routing.
 */
package com.belvalix.ui

import app.adapters.DetailAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import app.state.SavedBankAccounts
import androidx.fragment.app.DialogFragment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bindings.LoanSelecterBinding
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.LoanRepaymentModel
import com.belvalix.models.PayInResponseModel
import com.belvalix.models.PaymentItem
import com.belvalix.viewmodel.RepaymentSummaryViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.core.AttemptsDialog
import app.core.OtpSuccessDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import dialogs.LoadingDialog
import app.kyc.DispatchingClickListener
import app.ui.callbacks.RepaymentSummaryLambda
import app.ui.callbacks.pollState
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import java.text.SimpleDateFormat
import java.util.Locale

@AndroidEntryPoint
class ActivityRepaymentSummary : Hilt_ActivityRepaymentSummary() {
    /**
     * handleState in the companion reaches the views through this binding, so it must be inflated
     * in onCreate before any reply is observed.
     */
    lateinit var binding : LoanSelecterBinding
    /**
     * Assigned only at the end of onCreate, yet the pay-in observer uses it. LiveData delivers
     * values only once the activity is started, so it is set by the time the observer runs.
     */
    lateinit var launcher: ActivityResultLauncher<Intent>
    /**
     * Comes from viewModels(), so the same instance is kept across configuration changes and its
     * streams are re-observed in each new onCreate.
     */
    val viewModel: RepaymentSummaryViewModel by viewModels()
    /**
     * Hidden on every success or error reply, on every launcher result and in onDestroy, so no
     * path leaves it showing.
     */
    lateinit var loadingDialog: LoadingDialog
    /**
     * Tracks the one state-polling coroutine this screen knows about. It is null when none is
     * tracked.
     */
    private var pollingJob: Job? = null
    /**
     * Read once from preferences in onCreate and is an empty string when nothing was stored. The
     * error-retry callback reads it again at click time.
     */
    var authToken : String? = null
    var advertisingId : String? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: DetailAdapter

    companion object {
        private val DEFAULT_STATE = 0
        /**
         * Routes every reply from the workflow-update, state and error-message streams. The
         * activity comes in as four so the method can reach its views, dialogs, view model and
         * navigation from the companion.
         */
        fun handleState(
            four: ActivityRepaymentSummary,
            result: ApiResult
        ) {
            when (result) {
                is ApiDefaults -> {
                    // A pending reply keeps the pay button disabled until a SuccessResult or
                    // ErrorResult turns it back on.
                    four.binding.button.isEnabled = false
                }

                is SuccessResult -> {
                    // The unused cast acts as a smart cast, so later lines read result.data as
                    // CustomerStateResponse. Any other data type throws ClassCastException here.
                    result.data as CustomerStateResponse
                    four.binding.button.isEnabled = true
                    four.loadingDialog.hide()
                    // Every successful reply stops polling first. Only the PROCESSING branch below
                    // starts it again.
                    four.stopPolling()

                    val response = result.data.response
                    val module = response?.data?.module
                    // With no module in the reply, the name becomes "Unknown". Under TERMINATED
                    // that matches no loan state, so it falls to the last branch and opens
                    // ActivityLoanRejection.
                    val moduleName = module?.name ?: "Unknown"
                    val atrWorkflowModuleStatus = response?.data?.atrWorkflowModuleStatus

                    // Only ALLOWED and ATTR_SERVER_INTERRUPTED are acted on. Any other or null
                    // status leaves the screen as it is, with the button re-enabled and the dialog
                    // hidden.
                    when (atrWorkflowModuleStatus) {
                        "ALLOWED" -> {
                            when (response?.data?.state) {
                                "WAITING_FOR_ERROR_RECOVERY" -> {
                                    four.loadingDialog.hide()
                                    four.stopPolling()

                                    // The attempts dialog is shown only when the module carries an
                                    // error message. Without one, this state shows nothing.
                                    result.data.response?.data?.module?.error?.message?.let { errorMessage ->

                                        val title = four.resources.getString(R.string.ooops)
                                        // Retry reports the module error for this module name. The
                                        // stored token is read at click time.
                                        val onRetryClick = errorRetryAction@ {
                                            four.viewModel.updateErrorMessage(
                                                four.authToken,
                                                moduleName
                                            )
                                            Unit
                                        }

                                        val errorDialog = AttemptsDialog()
                                        val bundle = Bundle()
                                        // The attempt counts are fixed at 4 left and attempt 1 and
                                        // do not come from the reply.
                                        bundle.putInt("attemptsLeft", 4)
                                        bundle.putString("message", errorMessage)
                                        bundle.putString("messageTitle", title)
                                        bundle.putInt("currentAttempt", 1)
                                        errorDialog.arguments = bundle
                                        errorDialog.onRetryClick = onRetryClick
                                        errorDialog.show(four.supportFragmentManager, "OtpErrorDialog")
                                    }
                                }

                                "PROCESSING" -> {
                                    // stopPolling already cleared pollingJob in this branch, so
                                    // the check finds no active job. Each PROCESSING reply
                                    // therefore launches a new polling coroutine.
                                    if (four.pollingJob?.isActive == true) {
                                    } else {
                                        // pollState(four) supplies the coroutine body. Running in
                                        // lifecycleScope, the job is also cancelled when the
                                        // activity is destroyed.
                                        four.pollingJob = four.lifecycleScope.launch(block = pollState(four))
                                    }
                                }

                                "WAITING_FOR_INPUT" -> {

                                    four.loadingDialog.hide()
                                    four.stopPolling()

                                    // Each known input module leads to its own screen. An unknown
                                    // module only shows a toast naming it and keeps this screen
                                    // open.
                                    when (moduleName) {
                                        "loan-offer-display",
                                        "aadhaar-details-display",
                                        "confirm-pan",
                                        "capture-bank-details" -> {
                                            // A missing account list counts as empty and sends the
                                            // user to the manual bank-details screen.
                                            val accounts =
                                                result.data.response?.data?.module?.data?.bankAccounts ?: emptyList()
                                            if (accounts.isNotEmpty()) {
                                                // The accounts are handed over through the shared
                                                // SavedBankAccounts holder rather than intent
                                                // extras. The holder is set before the next screen
                                                // is started.
                                                SavedBankAccounts.accounts =
                                                    accounts
                                                four.startActivity(
                                                    Intent(
                                                        four,
                                                        ActivityBankList::class.java
                                                    )
                                                )


                                            } else {
                                                four.startActivity(
                                                    Intent(
                                                        four,
                                                        ActivityBankAccountDetails::class.java
                                                    )
                                                )
                                            }
                                            // Finishing removes this screen from the back stack.
                                            // The return then ends handleState, so no later branch
                                            // runs for this reply.
                                            four.finish()
                                            return
                                        }

                                        "external-fund-transfer" -> {
                                            val intent =
                                                Intent(four, ActivityFinalDisbursal::class.java)
                                            // The next screen receives "process" under
                                            // loan_status.
                                            intent.putExtra("loan_status", "process")
                                            four.startActivity(intent)
                                            four.finish()
                                            return
                                        }

                                        "create-customer" -> {
                                            four.startActivity(
                                                Intent(
                                                    four,
                                                    ActivityWelcome::class.java
                                                )
                                            )
                                            four.finish()
                                            return
                                        }

                                        else -> Toast.makeText(
                                            four,
                                            "Unhandled Step: $moduleName",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }


                                "TERMINATED" -> {
                                    four.loadingDialog.hide()
                                    four.stopPolling()
                                    // Under TERMINATED, the module name is compared with loan
                                    // states rather than workflow module names.
                                    when (moduleName) {
                                        "MARKED_FOR_CLOSURE" -> {
                                            four.startActivity(
                                                Intent(
                                                    four,
                                                    ActivityMarkForClosure::class.java
                                                )
                                            )
                                            four.finish()
                                            return
                                        }

                                        "ACTIVE" -> {
                                            four.startActivity(
                                                Intent(
                                                    four,
                                                    ActivityRepayment::class.java
                                                )
                                            )
                                            four.finish()
                                            return
                                        }

                                        "CLOSED" -> {
                                            // A closed loan does not finish right away. When the
                                            // user confirms the success dialog, a new workflow is
                                            // started and its reply routes the user.
                                            val message = (four.resources.getString(R.string.loan_closed_subtitle))
                                            val title = four.resources.getString(R.string.loan_closed_title)
                                            // The dialog's retry hook is used as its confirm
                                            // action. It calls RepaymentSummaryLambda with this
                                            // activity and 0.
                                            val onRetryClick: () -> Unit =
                                                { RepaymentSummaryLambda(four, 0)() }
                                            val successDialog = OtpSuccessDialog()
                                            val bundle = Bundle()
                                            bundle.putInt("attemptsLeft", 4)
                                            bundle.putString("message", message)
                                            bundle.putString("messageTitle", title)
                                            bundle.putInt("currentAttempt", 1)
                                            successDialog.arguments = bundle
                                            successDialog.onRetryClick = onRetryClick
                                            successDialog.show(
                                                four.supportFragmentManager,
                                                "OtpSuccessDialog"
                                            )
                                            // Returns without finishing, so this screen stays
                                            // under the dialog until the follow-up reply routes
                                            // the user away.
                                            return
                                        }

                                        else -> {
                                            four.startActivity(
                                                Intent(
                                                    four,
                                                    ActivityLoanRejection::class.java
                                                )
                                            )
                                            four.finish()
                                            return
                                        }
                                    }

                                }
                            }
                        }

                        "ATTR_SERVER_INTERRUPTED" -> {
                            // The technical-issue screen opens on top without finishing this one,
                            // so back returns here. Polling was already stopped above.
                            four.loadingDialog.hide()
                            val intent = Intent(four, ActivityTechnicalIssue::class.java)
                            four.startActivity(intent)


                        }
                    }

                }

                is ErrorResult -> {
                    // A failed request re-enables the button and hides the dialog, leaving polling
                    // and navigation untouched.
                    four.binding.button.isEnabled = true
                    four.loadingDialog.hide()

                }
            }
        }
    }

    /**
     * Cancelling is cooperative, so the coroutine stops at its next suspension point. Clearing the
     * reference means the next PROCESSING reply starts a new job.
     */
    private fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    /**
     * Closes the screen with no further checks.
     */
    fun onClickBack(view: View){
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoanSelecterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both keys default to an empty string when absent, so neither field is null after this
        // point.
        val sharedPref = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        authToken = sharedPref.getString("xcc-auth", "")
        advertisingId = sharedPref.getString("google_advertising_id", "")

        loadingDialog = LoadingDialog(this)

        // Sends a successful pay-in reply to the launcher as an ACTION_VIEW intent for the
        // returned link. An error only hides the dialog.
        viewModel.getPayInResponse.observe(this, Observer {
            it?.let { result ->
                if (result is SuccessResult) {
                    loadingDialog.hide()
                    launcher.launch(Intent(Intent.ACTION_VIEW, Uri.parse((result.data as PayInResponseModel).response?.data)))
                } else if (result is ErrorResult) {
                    loadingDialog.hide()
                }
            }
        })

        // The workflow-update, state and error-message streams all share one router. The screen
        // reacts the same way whichever request produced the reply.
        viewModel.updateCustomerWorkFlowResponse.observe(this, Observer {
            it?.let {
                handleState(this, it)
            }
        })

        viewModel.getStateResponse.observe(this, Observer {
            it?.let {
                handleState(this, it)
            }
        })

        viewModel.updateErrorMessageResponse.observe(this, Observer {
            it?.let {
                handleState(this, it)
            }
        })



        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The extra is optional. Without it, no text is filled, the status styling is skipped, and
        // the list has no items.
        val loanData = intent.getParcelableExtra<LoanRepaymentModel>("loan_data")

        loanData?.let {
            binding.emiDueAmountText.text = "₹${it.loanDetails?.emiDueAmount}"
            binding.loanAccountNumberText.text = it.loanDetails?.loanAccountNumber
            binding.statusText.text = it.loanDetails?.loanTimelineStatus
            binding.tenureText.text = it.loanDetails?.loanTenureInDays
            binding.principalText.text = "₹${it.loanDetails?.principalLoanAmount}"
            binding.emiAmountText.text = "₹${it.loanDetails?.emiDueAmount}"
            // Converts a year-month-day string into day-month-year order using two formats in the
            // device locale. A null due date leaves the text null.
            binding.dueDateText.text = it.loanDetails?.emiDueDate?.let { date ->
                val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val outputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                val parsedDate = inputFormat.parse(date)!!
                outputFormat.format(parsedDate)
            }
            binding.interestText.text = "₹${it.loanDetails?.totalInterestAmount}"

            // ACTIVE hides the overdue and late-fee rows and tints the button brown. OVERDUE shows
            // both rows with their charges and tints the button red.
            if(it.loanDetails?.loanTimelineStatus == "ACTIVE")
            {
                binding.overdueLayout.visibility = View.GONE
                binding.lateFeeLayout.visibility = View.GONE
                binding.statusText.background = resources.getDrawable(R.drawable.status_background)
                binding.button.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.brownBtn))
            }
            else
            {
                if(it.loanDetails?.loanTimelineStatus == "OVERDUE")
                {
                    binding.statusText.background = resources.getDrawable(R.drawable.status_background_red)
                    binding.overdueLayout.visibility = View.VISIBLE
                    binding.lateFeeLayout.visibility = View.VISIBLE
                    binding.overdueChargesText.text = "₹${it.loanDetails?.overDueCharges}"
                    binding.lateFeesText.text = "₹${it.loanDetails?.lateFees}"

                    binding.button.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.red))
                }
                else
                {
                    // Any other status only turns the status text white, leaving the rows and
                    // button as the layout defines them.
                    binding.statusText.setTextColor(getColor(R.color.white))

                }
            }

        }

        val dueDate = loanData?.loanDetails?.emiDueDate

        // Builds at most one row, and only when the loan, its details and the due date are all
        // present. Otherwise the list stays empty.
        val paymentItem = if (loanData != null && loanData.loanDetails != null && dueDate != null) {
            PaymentItem(1, dueDate, "₹${loanData.loanDetails?.emiDueAmount}", false)
        } else {
            null
        }

        // listOfNotNull turns the optional row into a list of zero or one items.
        val items: List<PaymentItem> = listOfNotNull(paymentItem)

        adapter = DetailAdapter(items, 0)
        recyclerView.adapter = adapter

        // The pay button checks that an EMI is due, then asks for the pay-in link.
        binding.button.setOnClickListener(DispatchingClickListener(2, loanData, this))

        // Registered during onCreate, as the activity result API requires registration before the
        // activity is started.
        launcher = run {
            val contract = ActivityResultContracts.StartActivityForResult()
            registerForActivityResult(contract) { result ->

                loadingDialog.hide()

                // A result other than RESULT_OK only hides the loading dialog.
                if (result.resultCode == RESULT_OK) {
                    val data = result.data

                    if (data == null) {
                        Toast.makeText(this, "Pay-in Link is Invalid", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // Shows whatever status string the returned intent carries, which may be
                        // null.
                        val status = data.getStringExtra("status")

                        Toast.makeText(this, "Pay-in Link is -> $status", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }


        }

    }

    /**
     * Stops polling and hides the loading dialog when the activity goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopPolling()
        loadingDialog.hide()
    }

}
