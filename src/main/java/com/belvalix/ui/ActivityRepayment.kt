package com.belvalix.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.datastore.preferences.protobuf.k0_2
import androidx.fragment.app.W_2
import androidx.lifecycle.lifecycleScope
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.LoanRepaymentModel
import com.belvalix.viewmodel.RepaymentDashboardViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityRepaymentBinding
import app.core.AttemptsDialog
import app.core.OtpSuccessDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import loader.LoadingDialog
import network.Failure
import network.Loading
import network.NetworkResult
import network.Success
import java.util.Locale

@AndroidEntryPoint
class ActivityRepayment : Hilt_ActivityRepayment() {

    private val viewModel: RepaymentDashboardViewModel by viewModels()

    private lateinit var binding: ActivityRepaymentBinding
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var activityLauncher: ActivityResultLauncher<Intent>

    private var authToken: String? = null
    private var advertisingId: String? = null
    private var loanRepaymentModel: LoanRepaymentModel? = null
    private var pollingJob: Job? = null

    fun cancelStatusPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity closes every activity of this task below this one as well.
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRepaymentBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        // Missing values for both keys are read as empty strings.
        authToken = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("xcc-auth", "")
        advertisingId = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("google_advertising_id", "")

        loadingDialog = LoadingDialog(this)

        viewModel.getCustomerRepaymentResponse.observe(this) { result ->
            if (result is Success<*>) {
                loadingDialog.dismiss()

                loanRepaymentModel = result.data as LoanRepaymentModel
                // Every fresh load resets this flag to false; only the direct pay path below sets
                // it to true.
                loanRepaymentModel?.customerMetadata?.repaidSuccessfully = false

                // When the model is flagged as an error, the views are not filled and the workflow
                // state decides where to route.
                if (loanRepaymentModel?.error == true) {
                    viewModel.getState(authToken)
                } else {
                    binding.titleText.text = loanRepaymentModel?.customerMetadata?.customerName

                    binding.subtitleText.text = loanRepaymentModel?.customerMetadata?.loanName

                    binding.primaryButton.text = resources.getString(2131952196) +
                        loanRepaymentModel?.customerMetadata?.dueAmount

                    binding.bankAmountText.text = "₹${loanRepaymentModel?.customerMetadata?.loanAmount}"
                    binding.bankText.text = String.format(resources.getString(2131951749), loanRepaymentModel?.customerMetadata?.bankAccountInfo)
                    binding.dueText.text = loanRepaymentModel?.customerMetadata?.dueDate
                    binding.footerText.text = loanRepaymentModel?.customerMetadata?.footerLine
                }
            }
        }

        viewModel.getPayInResponse.observe(this) { result ->
            if (result is Success<*>) {
                loadingDialog.dismiss()

                // After a successful pay-in the button stays disabled until a state response or
                // error message re-enables it.
                binding.primaryButton.isEnabled = false

                viewModel.getState(authToken)
            }
        }

        viewModel.updateCustomerWorkFlowResponse.observe(this) { result ->
            if (result is Success<*>) {
                loadingDialog.dismiss()

                // A non-empty idfcVanUrl opens the browser, and the launcher callback re-queries
                // state on return. Otherwise the repaid amount is paid directly; if it is null
                // nothing is sent.
                if (loanRepaymentModel?.customerMetadata?.idfcVanUrl?.isNotEmpty() == true) {
                    loanRepaymentModel?.customerMetadata?.idfcVanUrl?.let {
                        val browserIntent = Intent("android.intent.action.VIEW", Uri.parse(it))
                        activityLauncher.launch(browserIntent)
                    }
                } else {
                    loanRepaymentModel?.customerMetadata?.repaidAmount?.let {
                        binding.primaryButton.isEnabled = false
                        viewModel.onEasePayAmount(authToken, it, advertisingId)
                    }
                }
            }
        }

        viewModel.getStateResponse.observe(this) { result ->
            handleStateResponse(this, result)
        }

        viewModel.updateErrorMessageResponse.observe(this) {
            binding.primaryButton.isEnabled = true
            loadingDialog.dismiss()
        }

        binding.subtitleText.setOnClickListener {
            // loanType is lowercased with Locale.ROOT so the "score" match does not depend on the
            // device locale. A null type becomes empty and takes the branch that adds loader_url.
            val loanTypeLower = loanRepaymentModel
                ?.run { customerMetadata?.loanType }
                ?.lowercase(Locale.ROOT)
                .orEmpty()

            val intent = when {
                "score" in loanTypeLower -> Intent(this, ActivityLoginRepayment::class.java)
                else -> {
                    Intent(this, ActivityLoginRepayment::class.java).apply {
                        putExtra("loader_url", loanRepaymentModel?.customerMetadata?.lenderLoaderImage)
                    }
                }
            }

            intent.putExtra(
                "postData",
                loanRepaymentModel?.customerMetadata?.dataPostPayload
            )

            startActivity(intent)
        }

        binding.primaryButton.setOnClickListener {
            // The click path depends on the button label. A label equal to this resource string
            // starts the workflow update, and any other label pays the repaid amount directly. The
            // label set from the loaded details has the due amount appended.
            if (binding.primaryButton.text.toString() == resources.getString(2131952192)) {
                binding.primaryButton.isEnabled = false
                viewModel.onUpdateCustomerWorkFlow(authToken, true)
            } else {
                loanRepaymentModel?.customerMetadata?.repaidSuccessfully = true
                loanRepaymentModel?.customerMetadata?.repaidAmount?.let {
                    binding.primaryButton.isEnabled = false
                    viewModel.onEasePayAmount(authToken, it, advertisingId)
                }
            }
        }

        // The result is ignored; coming back from the browser always triggers a state query.
        activityLauncher = registerForActivityResult(W_2(3)) {
            viewModel.getState(authToken)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelStatusPolling()
        loadingDialog.dismiss()
    }

    /**
     * Details reload with the loader shown every time the screen returns to the foreground,
     * including after the browser or ActivityLoginRepayment.
     */
    override fun onResume() {
        super.onResume()
        loadingDialog.show()
        viewModel.getLoanRepaymentDetails(authToken)
    }

    companion object {
        const val DEFAULT_CODE = 0

        // Routes the user according to the workflow state reported by the server
        @JvmStatic
        fun handleStateResponse(repayment: ActivityRepayment, response: NetworkResult<*>) {
            // While a state request is in flight the button is disabled to block repeated taps.
            if (response is Loading) {
                repayment.binding.primaryButton.isEnabled = false
                return
            }

            if (response is Success<*>) {
                repayment.binding.primaryButton.isEnabled = true
                repayment.loadingDialog.dismiss()
                // Every success stops polling first. A PROCESSING response then finds no active
                // job and starts a fresh loop, so each poll response replaces the loop and the
                // next request comes 5 seconds later.
                repayment.cancelStatusPolling()

                val workflowResponse = response.data as CustomerStateResponse
                val stateResponse = workflowResponse.response
                val data = stateResponse?.data
                val module = data?.module
                // A missing module name becomes "Unknown". It ends in the Toast branch when
                // waiting for input, and in ActivityLoanRejection when terminated.
                val status = module?.name ?: "Unknown"
                val workflowStatus = data?.atrWorkflowModuleStatus

                if (workflowStatus == "ALLOWED") {
                    when (data?.state) {
                        "WAITING_FOR_INPUT" -> {
                            repayment.loadingDialog.dismiss()
                            repayment.cancelStatusPolling()

                            when (status) {
                                "loan-offer-display", "aadhaar-details-display", "confirm-pan", "capture-bank-details" -> {
                                    val bankList = workflowResponse.response?.data?.module?.data?.bankAccounts
                                    // A null or empty bank list sends the user to manual bank
                                    // entry.
                                    if (bankList.isNullOrEmpty()) {
                                        val intent = Intent(repayment, ActivityBankAccountDetails::class.java)
                                        repayment.startActivity(intent)
                                    } else {
                                        // The list is stored in k0_2.d before ActivityBankList
                                        // starts, not passed in the intent.
                                        k0_2.d = bankList
                                        val intent = Intent(repayment, ActivityBankList::class.java)
                                        repayment.startActivity(intent)
                                    }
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

                                    OtpSuccessDialog().apply {
                                        arguments = Bundle().apply {
                                            // attemptsLeft 4 and currentAttempt 1 are fixed here,
                                            // not taken from the response.
                                            putInt("attemptsLeft", 4)
                                            putString("message", message)
                                            putString("messageTitle", messageTitle)
                                            putInt("currentAttempt", 1)
                                        }

                                        // Confirming opens a new ActivityRepayment and finishes
                                        // this one.
                                        onConfirm = {
                                            repayment.startActivity(Intent(repayment, ActivityRepayment::class.java))
                                            repayment.finish()
                                        }
                                    }.show(repayment.supportFragmentManager, "OtpSuccessDialog")
                                }

                                "ACTIVE" -> {
                                    repayment.startActivity(Intent(repayment, ActivityRepayment::class.java))
                                    repayment.finish()
                                }

                                "MARKED_FOR_CLOSURE" -> {
                                    repayment.startActivity(Intent(repayment, ActivityMarkForClosure::class.java))
                                    repayment.finish()
                                }

                                else -> {
                                    repayment.startActivity(Intent(repayment, ActivityLoanRejection::class.java))
                                    repayment.finish()
                                }
                            }
                        }

                        "WAITING_FOR_ERROR_RECOVERY" -> {
                            repayment.loadingDialog.dismiss()
                            repayment.cancelStatusPolling()

                            // If the module error carries no message, no dialog is shown; the
                            // loader is already gone and polling stopped.
                            workflowResponse.response?.data?.module?.error?.message?.let {
                                val title = repayment.resources.getString(2131952088)

                                AttemptsDialog().apply {
                                    val forcedStatus = status

                                    arguments = Bundle().apply {
                                        putInt("attemptsLeft", 4)
                                        putString("message", it)
                                        putString("messageTitle", title)
                                        putInt("currentAttempt", 1)
                                    }

                                    // Confirming sends the current module name back with the error
                                    // update.
                                    onConfirm = {
                                        repayment.viewModel.getUpdateErrorMessage(repayment.authToken, forcedStatus)
                                    }
                                }.show(repayment.supportFragmentManager, "OtpErrorDialog")
                            }
                        }
                    }
                } else if (workflowStatus == "ATTR_SERVER_INTERRUPTED") {
                    // This opens ActivityTechnicalIssue without finishing this screen. Any other
                    // status, including null, only re-enables the button and dismisses the loader.
                    repayment.loadingDialog.dismiss()
                    val intent = Intent(repayment, ActivityTechnicalIssue::class.java)
                    repayment.startActivity(intent)
                }
            } else if (response is Failure) {
                repayment.binding.primaryButton.isEnabled = true
                repayment.loadingDialog.dismiss()
            }
        }
    }
}
