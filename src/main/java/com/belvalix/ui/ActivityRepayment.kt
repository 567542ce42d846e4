/*
 * Runs the loan repayment dashboard. Each onResume shows the loader and asks for the repayment
 * details. The replies go to RepaymentObserver instances, the clicks go to RepaymentClickListener,
 * and the payment kit's result goes to MultiplexedDispatcher. handleStateResponse routes state
 * replies: ApiDefaults disables the pay button, SuccessResult branches on the workflow status,
 * state and module name, and ErrorResult enables the button and hides the loader. pollingJob is
 * shared between the PROCESSING branch, which starts a five-second loop, and cancelStatusPolling,
 * which the other branches and onDestroy call.
 */
package com.belvalix.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import app.state.SavedBankAccounts
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.LoanRepaymentModel
import com.belvalix.viewmodel.RepaymentDashboardViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityRepaymentBinding
import app.collections.MultiplexedDispatcher
import app.ui.callbacks.RepaymentClickListener
import app.ui.callbacks.RepaymentObserver
import app.core.AttemptsDialog
import app.core.OtpSuccessDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import dialogs.LoadingDialog
import api.ApiDefaults
import api.ErrorResult
import api.SuccessResult
import java.util.Locale

@AndroidEntryPoint
class ActivityRepayment : Hilt_ActivityRepayment() {

    val viewModel: RepaymentDashboardViewModel by viewModels()

    lateinit var binding: ActivityRepaymentBinding
    lateinit var loadingDialog: LoadingDialog
    /**
     * Assigned in onCreate because result launchers must be registered before the activity reaches
     * STARTED.
     */
    lateinit var activityLauncher: ActivityResultLauncher<Intent>

    var authToken: String? = null
    var advertisingId: String? = null
    var loanRepaymentModel: LoanRepaymentModel? = null
    /**
     * The companion's handleStateResponse reads and replaces this job directly, which a private
     * member still allows because it is inside the same class.
     */
    private var pollingJob: Job? = null

    fun cancelStatusPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity closes this activity and those below it in the task, so back leaves the
        // flow entirely.
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRepaymentBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        // A missing key gives an empty string rather than null, here and for the advertising id
        // below.
        authToken = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("xcc-auth", "")
        advertisingId = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("google_advertising_id", "")

        loadingDialog = LoadingDialog(this)

        // The loan details fill the dashboard, the pay-in reply opens the payment kit, and the
        // workflow replies route the user like the state does.
        viewModel.getCustomerRepaymentResponse.observe(this, RepaymentObserver(this, 0))

        viewModel.getPayInResponse.observe(this, RepaymentObserver(this, 1))

        viewModel.updateCustomerWorkFlowResponse.observe(this, RepaymentObserver(this, 3))

        // State replies skip RepaymentObserver and go straight to handleStateResponse with this
        // activity.
        viewModel.getStateResponse.observe(this) { result ->
            handleStateResponse(this, result)
        }

        viewModel.updateErrorMessageResponse.observe(this, RepaymentObserver(this, 4))

        // The subtitle opens the loan summary; the pay button asks for a pay-in.
        binding.subtitleText.setOnClickListener(RepaymentClickListener(this, 0))

        binding.primaryButton.setOnClickListener(RepaymentClickListener(this, 1))

        // The payment kit's answer opens the payment success or failure page.
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MultiplexedDispatcher(14, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the loop and dismissing the loader here keeps neither the requests nor the
        // dialog tied to a destroyed screen.
        cancelStatusPolling()
        loadingDialog.dismiss()
    }

    /**
     * Details reload with the loader shown every time the screen returns to the foreground,
     * including after the summary or the payment kit.
     */
    override fun onResume() {
        super.onResume()
        // The loader stays up until a reply handler dismisses it. In handleStateResponse only the
        // SuccessResult and ErrorResult paths do so.
        loadingDialog.show()
        viewModel.getLoanRepaymentDetails(authToken)
    }

    companion object {
        const val DEFAULT_CODE = 0

        // Routes the user according to the workflow state reported by the server
        @JvmStatic
        fun handleStateResponse(repayment: ActivityRepayment, response: Any) {
            // This path returns before the loader is touched, so a loader that is showing stays
            // up.
            if (response is ApiDefaults) {
                repayment.binding.primaryButton.isEnabled = false
                return
            }

            if (response is SuccessResult) {
                repayment.binding.primaryButton.isEnabled = true
                repayment.loadingDialog.dismiss()
                // Each success reply stops polling first. pollingJob is then null, which the
                // PROCESSING branch relies on to start a new loop.
                repayment.cancelStatusPolling()

                val workflowResponse = response.data as CustomerStateResponse
                val stateResponse = workflowResponse.response
                val data = stateResponse?.data
                val module = data?.module
                // A missing module name becomes "Unknown". In WAITING_FOR_INPUT that only shows a
                // toast, and in TERMINATED it leads to the rejection page.
                val status = module?.name ?: "Unknown"
                val workflowStatus = data?.atrWorkflowModuleStatus

                // Any other workflow status, and any state not listed below, ends with just the
                // button enabled and the loader dismissed.
                if (workflowStatus == "ALLOWED") {
                    when (data?.state) {
                        "WAITING_FOR_INPUT" -> {
                            repayment.loadingDialog.dismiss()
                            repayment.cancelStatusPolling()

                            when (status) {
                                "loan-offer-display", "aadhaar-details-display", "confirm-pan", "capture-bank-details" -> {
                                    // A null or empty list opens manual bank entry. Otherwise the
                                    // saved list is shown.
                                    val bankList = workflowResponse.response?.data?.module?.data?.bankAccounts
                                    if (bankList.isNullOrEmpty()) {
                                        val intent = Intent(repayment, ActivityBankAccountDetails::class.java)
                                        repayment.startActivity(intent)
                                    } else {
                                        // The list is stored in SavedBankAccounts.accounts before ActivityBankList
                                        // starts, not passed in the intent.
                                        SavedBankAccounts.accounts = bankList
                                        val intent = Intent(repayment, ActivityBankList::class.java)
                                        repayment.startActivity(intent)
                                    }
                                    // Finishing after either branch keeps back from returning to
                                    // this dashboard.
                                    repayment.finish()
                                }

                                "external-fund-transfer" -> {
                                    val intent = Intent(repayment, ActivityFinalDisbursal::class.java)
                                    intent.putExtra("loan_status", "process")
                                    repayment.startActivity(intent)
                                    repayment.finish()
                                }

                                "create-customer" -> {
                                    val intent = Intent(repayment, ActivityWelcome::class.java)
                                    repayment.startActivity(intent)
                                    repayment.finish()
                                }

                                else -> {
                                    Toast.makeText(repayment, "Unhandled Step: $status", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }

                        "PROCESSING" -> {
                            // pollingJob was cleared above, so each PROCESSING reply starts a new
                            // loop. That loop's first request, five seconds later, comes back
                            // here, is cancelled, and is replaced if the state is still
                            // PROCESSING.
                            if (repayment.pollingJob?.isActive != true) {
                                repayment.pollingJob = repayment.lifecycleScope.launch {
                                    // Keeps asking for the workflow state until the job is cancelled
                                    while (isActive) {
                                        delay(5000)
                                        repayment.viewModel.getState(repayment.authToken)
                                    }
                                }
                            }
                        }

                        "TERMINATED" -> {
                            repayment.loadingDialog.dismiss()
                            repayment.cancelStatusPolling()

                            when (status) {
                                "CLOSED" -> {
                                    val message = repayment.resources.getString(2131951890)
                                    val messageTitle = repayment.resources.getString(2131951889)

                                    // Whatever the module name, this branch has already dismissed
                                    // the loader and stopped polling.
                                    OtpSuccessDialog().apply {
                                        arguments = Bundle().apply {
                                            putInt("attemptsLeft", 4)
                                            putString("message", message)
                                            putString("messageTitle", messageTitle)
                                            putInt("currentAttempt", 1)
                                        }

                                        // Confirming starts a fresh dashboard and closes this one,
                                        // so the details reload through the new instance's
                                        // onResume.
                                        onConfirm = {
                                            repayment.startActivity(Intent(repayment, ActivityRepayment::class.java))
                                            repayment.finish()
                                        }
                                    }.show(repayment.supportFragmentManager, "OtpSuccessDialog")
                                }

                                "ACTIVE" -> {
                                    // An active loan reopens the dashboard the same way, without a
                                    // dialog.
                                    repayment.startActivity(Intent(repayment, ActivityRepayment::class.java))
                                    repayment.finish()
                                }

                                "MARKED_FOR_CLOSURE" -> {
                                    repayment.startActivity(Intent(repayment, ActivityMarkForClosure::class.java))
                                    repayment.finish()
                                }

                                else -> {
                                    // Every other module name, including "Unknown", ends on the
                                    // rejection page.
                                    repayment.startActivity(Intent(repayment, ActivityLoanRejection::class.java))
                                    repayment.finish()
                                }
                            }
                        }

                        "WAITING_FOR_ERROR_RECOVERY" -> {
                            repayment.loadingDialog.dismiss()
                            repayment.cancelStatusPolling()

                            // Without an error message no dialog appears; the loader is gone,
                            // polling has stopped, and the screen waits for user action.
                            workflowResponse.response?.data?.module?.error?.message?.let {
                                val title = repayment.resources.getString(2131952088)

                                AttemptsDialog().apply {
                                    // The module name captured here is sent with
                                    // updateErrorMessage on confirm. Its reply comes back on
                                    // updateErrorMessageResponse, which RepaymentObserver(this, 4)
                                    // handles.
                                    val forcedStatus = status

                                    arguments = Bundle().apply {
                                        putInt("attemptsLeft", 4)
                                        putString("message", it)
                                        putString("messageTitle", title)
                                        putInt("currentAttempt", 1)
                                    }

                                    onConfirm = {
                                        repayment.viewModel.updateErrorMessage(repayment.authToken, forcedStatus)
                                    }
                                }.show(repayment.supportFragmentManager, "OtpErrorDialog")
                            }
                        }
                    }
                } else if (workflowStatus == "ATTR_SERVER_INTERRUPTED") {
                    repayment.loadingDialog.dismiss()
                    // Polling was already cancelled above. This activity is not finished, so back
                    // from the technical issue page returns here.
                    val intent = Intent(repayment, ActivityTechnicalIssue::class.java)
                    repayment.startActivity(intent)
                }
            } else if (response is ErrorResult) {
                // Polling is not touched here, so an active loop keeps sending state requests
                // after an error.
                repayment.binding.primaryButton.isEnabled = true
                repayment.loadingDialog.dismiss()
            }
        }
    }
}
