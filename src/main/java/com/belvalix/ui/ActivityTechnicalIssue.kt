/*
 * Shows a technical-issue screen whose try-again button asks the view model for the customer's
 * workflow state, then sends the user to the screen that matches that state. onCreate checks the
 * layout and reads the stored auth token. It routes replies from all three view model streams to
 * the shared handleState, which also receives replies that its own dialogs and polling trigger.
 * handleState re-enables the button and hides the loading dialog on each success or error, then
 * picks a destination from the workflow status, the module state and the module name. A PROCESSING
 * state schedules a delayed repeat of the state request through pollingJob, which cancelPolling
 * clears on every later success and when the activity is destroyed.
 */
package com.belvalix.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import app.state.SavedBankAccounts
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import api.ApiResult
import api.ErrorResult
import api.ApiDefaults
import api.SuccessResult
import app.core.AttemptsDialog
import app.core.OtpSuccessDialog
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.viewmodel.TechnicalIssueViewModel
import bindings.TechnicalIssueBinding
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import dialogs.LoadingDialog
import messages.MessageSnackbar
import androidx.viewbinding.ViewBindings
import app.ui.callbacks.TechnicalIssueLambda

@AndroidEntryPoint
class ActivityTechnicalIssue : Hilt_ActivityTechnicalIssue() {
    val viewModel : TechnicalIssueViewModel by viewModels<TechnicalIssueViewModel>()
    private lateinit var binding: TechnicalIssueBinding
    /**
     * Read once in onCreate and passed unchanged to every state, error-report and polling request.
     */
    var authToken: String? = null
    /**
     * Holds the delayed state request started for a PROCESSING reply; it is null when no poll is
     * scheduled.
     */
    private var pollingJob: Job? = null
    /**
     * Assigned last in onCreate. LiveData observers only deliver once the activity is started,
     * which is after onCreate returns, so handleState never sees this uninitialized.
     */
    lateinit var loadingDialog: LoadingDialog

    /**
     * The layout is inflated and its required children are checked by hand before the binding is
     * built.
     */
    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_technical_issue, null, false)
        val button = ViewBindings.findChildViewById<Button>(root, R.id.btn_try_again)
        // The first required child that is missing from the layout is reported
        val missingId = when {
            button == null -> R.id.btn_try_again
            ViewBindings.findChildViewById<LinearLayout>(root, R.id.content_layout) == null -> R.id.content_layout
            ViewBindings.findChildViewById<ImageView>(root, R.id.iv_technical_issue) == null -> R.id.iv_technical_issue
            ViewBindings.findChildViewById<TextView>(root, R.id.tv_issue_message) == null -> R.id.tv_issue_message
            ViewBindings.findChildViewById<TextView>(root, R.id.tv_issue_title) == null -> R.id.tv_issue_title
            else -> null
        }
        if (missingId != null) {
            // The resource name has the form "package:type/entry", e.g.
            // "com.belvalix:id/btn_try_again".
            val resourceName = root.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // This cast throws ClassCastException if the layout's root view is not a ConstraintLayout.
        val layout = root as ConstraintLayout
        // The button cannot be null here, because a null button would already have thrown above.
        binding = TechnicalIssueBinding(7, layout, button!!)
        setContentView(layout)

        // MODE_PRIVATE limits the AppPrefs file to this app.
        val sharedPref = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        // A missing entry yields the empty default rather than null, so authToken is null only
        // before onCreate runs.
        authToken = sharedPref.getString("xcc-auth", "")
        // All three streams feed the same handler, so a reply to a state query, an error report or
        // a workflow update is routed the same way. Observing with this activity as owner stops
        // delivery once it is destroyed.
        viewModel.getStateResponse.observe(
            this,
            Observer { handleState(this, it) }
        )
        viewModel.updateErrorMessageResponse.observe(
            this,
            Observer { handleState(this, it) }
        )
        viewModel.updateCustomerWorkFlowResponse.observe(
            this,
            Observer { handleState(this, it) }
        )

        loadingDialog = LoadingDialog(this)
    }

    /**
     * finishAffinity closes this activity and every activity below it in the task with the same
     * affinity, so back leaves the flow instead of returning to an earlier step.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    /**
     * The View parameter matches the signature Android needs for a handler named in a layout
     * onClick attribute. A request is sent only when the active network reports internet access
     * and has been validated; otherwise a snackbar appears and nothing is sent.
     */
    fun onClickTryAgain(view: View) {
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
        // For example, a network with INTERNET but not yet VALIDATED, such as one behind a captive
        // portal, counts as disconnected.
        val isConnected = (network != null
                && capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
        if (!isConnected) {
            val errorMessage = resources.getString(R.string.no_internet)
            MessageSnackbar.make(binding.root, errorMessage).show()
            return
        }
        // The button stays disabled until handleState receives a success or an error, which blocks
        // duplicate requests while one is in flight.
        binding.tryAgainButton.isEnabled = false
        loadingDialog.show()
        viewModel.getState(authToken)
    }

    /**
     * Cancelling stops a pending delayed request from calling getState after the screen is gone,
     * and the loading dialog is hidden in case a request was still in progress.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelPolling()
        loadingDialog.hide()
    }

    /**
     * Clearing the reference as well as cancelling lets the PROCESSING branch schedule a new poll,
     * because it checks for a null or inactive job.
     */
    private fun cancelPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    /**
     * Each loan step opens LoanStepsActivity with the step name as redirection, and adds a data
     * extra only when data is non-null. This activity then finishes, so back does not return to
     * it.
     */
    private fun openLoanStep(redirection: String, data: String? = null) {
        val intent = Intent(this, LoanStepsActivity::class.java)
        intent.putExtra("redirection", redirection)
        if (data != null) {
            intent.putExtra("data", data)
        }
        startActivity(intent)
        finish()
    }

    companion object {
        /**
         * Every dialog that handleState opens gets the same fixed attempt counts; only the message
         * and the title vary.
         */
        private fun dialogArguments(message: String, messageTitle: String): Bundle {
            val arguments = Bundle()
            arguments.putInt("attemptsLeft", 4)
            arguments.putString("message", message)
            arguments.putString("messageTitle", messageTitle)
            arguments.putInt("currentAttempt", 1)
            return arguments
        }

        /**
         * Lives in the companion and takes the activity explicitly, reaching its private binding,
         * pollingJob and cancelPolling through that parameter.
         */
        fun handleState(
            activity: ActivityTechnicalIssue,
            response: ApiResult
        ) {
            when (response) {
                is ApiDefaults -> {
                    // ApiDefaults only disables the button; it neither shows nor hides the loading
                    // dialog.
                    activity.binding.tryAgainButton.isEnabled = false
                }

                is SuccessResult -> {
                    // This bare cast throws ClassCastException if data has another type, and lets
                    // the lines below read data as CustomerStateResponse.
                    response.data as CustomerStateResponse
                    activity.binding.tryAgainButton.isEnabled = true
                    activity.loadingDialog.hide()
                    // A pending poll is cleared on every success before the state is examined. So
                    // pollingJob is always null when the PROCESSING branch is reached, and each
                    // PROCESSING reply schedules exactly one new request.
                    activity.cancelPolling()

                    val moduleState = response.data.response?.data?.state
                    // Each field becomes null when any level of the nested response is missing. A
                    // missing module name becomes Unknown, which leads to the Unhandled Step
                    // snackbar under WAITING_FOR_INPUT and to ActivityLoanRejection under
                    // TERMINATED.
                    val moduleName  = response.data.response?.data?.module?.name ?: "Unknown"
                    val atrWorkFlowStatus = response.data.response?.data?.atrWorkflowModuleStatus

                    // Only these two workflow statuses lead anywhere. Any other value, including
                    // null, ends here, after the button and the loading dialog have been reset.
                    if (atrWorkFlowStatus == "ALLOWED") {
                        // A module state not listed below, or a null one, takes no action.
                        when (moduleState) {
                            "WAITING_FOR_INPUT" -> {
                                activity.loadingDialog.hide()
                                activity.cancelPolling()

                                when (moduleName) {
                                    "create-customer" -> {
                                        activity.startActivity(
                                            Intent(
                                                activity,
                                                ActivityWelcome::class.java
                                            )
                                        )
                                        activity.finish()
                                    }

                                    "external-fund-transfer" -> {
                                        val intent = Intent(
                                            activity,
                                            ActivityFinalDisbursal::class.java
                                        )
                                        intent.putExtra("loan_status", "process")
                                        activity.startActivity(intent)
                                        activity.finish()
                                    }

                                    "external-bre0" -> {
                                        val intent = Intent(
                                            activity,
                                            PermissionActivity::class.java
                                        )
                                        activity.startActivity(intent)
                                        activity.finish()
                                    }

                                    "authenticate-okyc" -> {
                                        activity.openLoanStep("authenticate-okyc")
                                    }

                                    "init-okyc" -> {

                                        // The captcha image may be null, in which case
                                        // openLoanStep starts the step without a data extra.
                                        val image =
                                            response.data.response?.data?.module?.data?.captcha?.image

                                        activity.openLoanStep("init-okyc", image)
                                    }

                                    "personal-details" -> {
                                        activity.openLoanStep("personal-details")
                                    }

                                    "fetch-pan" -> {
                                        // fetch-pan always passes the fixed text invalid as its
                                        // data.
                                        activity.openLoanStep("fetch-pan", "invalid")
                                    }

                                    "capture-bank-details" -> {

                                        val bankAccounts =
                                            response.data.response?.data?.module?.data?.bankAccounts

                                        // A null or empty account list opens
                                        // ActivityBankAccountDetails. Otherwise the list is stored
                                        // in SavedBankAccounts.accounts before ActivityBankList starts.
                                        if (!bankAccounts.isNullOrEmpty()) {
                                            SavedBankAccounts.accounts = bankAccounts
                                            activity.startActivity(
                                                Intent(
                                                    activity,
                                                    ActivityBankList::class.java
                                                )
                                            )
                                        } else {
                                            activity.startActivity(
                                                Intent(
                                                    activity,
                                                    ActivityBankAccountDetails::class.java
                                                )
                                            )
                                        }
                                        activity.finish()
                                    }

                                    "loan-offer-display",
                                    "aadhaar-details-display",
                                    "confirm-pan",
                                    "documents-upload" -> {
                                        // Gson writes a null payload as the text null, so data is
                                        // never null and the extra is always set on this path.
                                        val data = Gson().toJson(
                                            response.data.response?.data?.module?.data
                                        )

                                        // Only two of the four names have their own screens.
                                        // aadhaar-details-display and confirm-pan yield null and
                                        // go to LoanStepsActivity with the same JSON. putExtra
                                        // returns the intent, so the safe call attaches data only
                                        // when an intent exists.
                                        val intent = when (moduleName) {
                                            "loan-offer-display" ->
                                                Intent(
                                                    activity,
                                                    ActivityLoanSelecter::class.java
                                                )

                                            "documents-upload" ->
                                                Intent(
                                                    activity,
                                                    LoanAggrementActivity::class.java
                                                )

                                            else -> null
                                        }?.putExtra("data", data)

                                        if (intent != null) {
                                            activity.startActivity(intent)
                                            activity.finish()
                                        } else {
                                            activity.openLoanStep(moduleName, data)
                                        }
                                    }

                                    "digilocker-redirect" -> {

                                        // The redirect URL here and the selfie photo below follow
                                        // the same rule as the captcha: a null value sends no data
                                        // extra.
                                        val redirectUrl =
                                            response.data.response?.data?.module?.data?.redirectUrl

                                        activity.openLoanStep(moduleName, redirectUrl)
                                    }

                                    "selfie" -> {

                                        val photo =
                                            response.data.response?.data?.module?.data?.photo

                                        activity.openLoanStep(moduleName, photo)
                                    }

                                    else -> {
                                        // For example, a module named kyc-extra shows Unhandled
                                        // Step: kyc-extra and leaves the user on this screen with
                                        // the button enabled.
                                        val errorMess = "Unhandled Step: $moduleName"
                                        MessageSnackbar
                                            .make(activity.binding.root, errorMess)
                                            .show()
                                    }
                                }
                            }

                            "PROCESSING" -> {
                                // A second PROCESSING reply that arrives during the wait sees an
                                // active job and adds no extra request.
                                if (activity.pollingJob == null ||
                                    activity.pollingJob?.isActive == false
                                ) {

                                    activity.pollingJob =
                                        activity.lifecycleScope.launch {
                                            // delay suspends, so cancelling the job during these
                                            // 3000 ms skips the request. Both cancelPolling and
                                            // the end of lifecycleScope on destroy cancel it.
                                            delay(3000)
                                            // The reply comes back through getStateResponse into
                                            // handleState, which schedules the next poll if the
                                            // state is still PROCESSING.
                                            activity.viewModel.getState(activity.authToken)
                                        }
                                }
                            }

                            "WAITING_FOR_ERROR_RECOVERY" -> {

                                activity.cancelPolling()
                                activity.loadingDialog.hide()

                                val lastErrorMessage =
                                    response.data.response?.data?.module?.error?.message

                                // Without an error message no dialog appears, and the user stays
                                // on this screen with the button enabled.
                                if (lastErrorMessage != null) {

                                    val messageTitle =
                                        activity.getString(R.string.verification_failed)

                                    val dialog = AttemptsDialog()

                                    dialog.arguments = dialogArguments(lastErrorMessage, messageTitle)

                                    // Confirming reports the module error, and the reply is
                                    // routed like any other state.
                                    dialog.onConfirm = {

                                        activity.binding.tryAgainButton.isEnabled = false
                                        activity.loadingDialog.show()
                                        activity.viewModel.updateErrorMessage(activity.authToken, moduleName)
                                    }

                                    // This dialog and the ErrorResult dialog use the same fragment
                                    // tag.
                                    dialog.show(
                                        activity.supportFragmentManager,
                                        "OtpErrorDialog"
                                    )
                                }
                            }

                            "TERMINATED" -> {
                                activity.loadingDialog.hide()
                                activity.cancelPolling()

                                // For a terminated workflow the module name is compared with these
                                // values. Any other name, including the Unknown fallback, opens
                                // ActivityLoanRejection.
                                when (moduleName) {

                                    "ACTIVE" -> {
                                        activity.startActivity(
                                            Intent(activity, ActivityRepayment::class.java)
                                        )
                                        activity.finish()
                                    }

                                    "MARKED_FOR_CLOSURE" -> {
                                        activity.startActivity(
                                            Intent(
                                                activity,
                                                ActivityMarkForClosure::class.java
                                            )
                                        )
                                        activity.finish()
                                    }

                                    "CLOSED" -> {

                                        val message =
                                            activity.getString(R.string.verification_success_message)

                                        val messageTitle =
                                            activity.getString(R.string.verification_success_message_title)

                                        // Confirming starts a new application through the
                                        // workflow update.
                                        val onRetryAction : () -> Unit = {
                                            TechnicalIssueLambda(activity, 0)()
                                        }

                                        // Unlike the other terminated cases, CLOSED keeps this
                                        // activity open behind the dialog.
                                        val dialog = OtpSuccessDialog()

                                        dialog.arguments = dialogArguments(message, messageTitle)

                                        dialog.onConfirm = onRetryAction

                                        dialog.show(
                                            activity.supportFragmentManager,
                                            "OtpSuccessDialog"
                                        )
                                    }

                                    else -> {
                                        activity.startActivity(
                                            Intent(
                                                activity,
                                                ActivityLoanRejection::class.java
                                            )
                                        )
                                        activity.finish()
                                    }
                                }
                            }
                        }
                    } else if (atrWorkFlowStatus == "ATTR_SERVER_INTERRUPTED") {
                        // Starts another instance of this same screen without finishing the
                        // current one.
                        activity.startActivity(
                            Intent(
                                activity,
                                ActivityTechnicalIssue::class.java
                            )
                        )
                    }
                }

                is ErrorResult -> {
                    // The button is re-enabled and the loader hidden, so the user can try again
                    // after dismissing the dialog.
                    activity.binding.tryAgainButton.isEnabled = true
                    activity.loadingDialog.hide()

                    // The error body is shown as its toString text.
                    val errorMessage = response.errorBody.toString()
                    val messageTitle =
                        activity.getString(R.string.verification_failed)

                    val dialog = AttemptsDialog()

                    dialog.arguments = dialogArguments(errorMessage, messageTitle)

                    // Confirming sends no request, unlike the WAITING_FOR_ERROR_RECOVERY dialog.
                    dialog.onConfirm = {}

                    dialog.show(
                        activity.supportFragmentManager,
                        "OtpErrorDialog"
                    )
                }

                else -> {}
            }
        }
    }

}
