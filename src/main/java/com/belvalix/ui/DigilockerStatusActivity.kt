/*
 * Shows a status screen that asks a view model for the customer's loan workflow state and sends
 * the user to the next screen based on the answer. onCreate checks the inflated layout, reads the
 * stored auth token and subscribes to three view-model LiveData streams. handleState takes an
 * ApiResult and, for a successful response, branches first on the workflow state and then on the
 * module name. onClickTryAgain checks connectivity, then shows the loading dialog and asks the
 * view model for a fresh status. A PROCESSING state starts a polling coroutine kept in job, which
 * cancelJob stops before navigation, on error recovery and on destroy.
 */
package com.belvalix.ui

import actions.ErrorRetryAction
import messages.MessageSnackbar
import androidx.lifecycle.ViewModelLazy
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import databinding.ActivityDigilockerStatusBinding
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.state.SavedBankAccounts
import androidx.lifecycle.lifecycleScope
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.viewmodel.DigilockerStatusViewmodel
import androidx.core.os.bundleOf
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import dialogs.LoadingDialog
import app.kyc.ObserverAdapter
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.ui.callbacks.DigilockerStatusCallback
import app.ui.callbacks.DigilockerStatusPoller
import app.ui.callbacks.DigilockerStatusStateHandler
import app.ui.callbacks.NoOpUnitLambda
import app.core.AttemptsDialog
import app.core.OtpSuccessDialog
import androidx.viewbinding.ViewBindings as ChildViewFinder

/**
 * Hilt injects dependencies into this activity through the Hilt_ base class it extends.
 */
@AndroidEntryPoint
class DigilockerStatusActivity : Hilt_DigilockerStatusActivity() {

    /**
     * The view model is built on the first read of getViewModel. The three lambdas supply the
     * store, the factory and the creation extras, each cast to the type ViewModelLazy expects.
     */
    val viewModelLazy = ViewModelLazy(
        DigilockerStatusViewmodel::class,
        { DigilockerStatusCallback(this, 2)() as ViewModelStore },
        { DigilockerStatusCallback(this, 1)() as ViewModelProvider.Factory },
        { DigilockerStatusCallback(this, 3)() as CreationExtras }
    )

    /**
     * Assigned only after all five child views are found, so reading it before onCreate finishes
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityDigilockerStatusBinding

    /**
     * Holds the polling coroutine started for the PROCESSING state. It is null when no poll has
     * been started or after cancelJob.
     */
    var job: Job? = null
    /**
     * Read once in onCreate and passed to updateDigilockerStatus on each retry. Because getString
     * is given the default "", the value is empty rather than null when the key is absent.
     */
    var authToken: String? = null
    /**
     * Shown by onClickTryAgain and dismissed when a result arrives or the activity is destroyed.
     */
    lateinit var loadingDialog: LoadingDialog

    /**
     * Every read returns the same cached instance held by viewModelLazy.
     */
    val getViewModel: DigilockerStatusViewmodel get() = viewModelLazy.value

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout and make sure every required child view is present
        val view = layoutInflater.inflate(2131558432, null, false)
        // missingId always holds the id currently being checked. When a lookup fails, the
        // exception therefore names the first missing view. For example, if the button exists but
        // the LinearLayout does not, missingId already holds the second id when control falls out
        // of the nesting.
        var missingId = 2131361924
        val button = ChildViewFinder.findChildViewById(view, 2131361924) as Button?
        if (button != null) {
            missingId = 2131362009
            if ((ChildViewFinder.findChildViewById(view, 2131362009) as LinearLayout?) != null) {
                missingId = 2131362168
                if ((ChildViewFinder.findChildViewById(view, 2131362168) as ImageView?) != null) {
                    missingId = 2131362625
                    if ((ChildViewFinder.findChildViewById(view, 2131362625) as TextView?) != null) {
                        missingId = 2131362626
                        if ((ChildViewFinder.findChildViewById(view, 2131362626) as TextView?) != null) {
                            // Only the root ConstraintLayout and the button are kept in the
                            // binding; the other three views are checked for presence and then
                            // dropped.
                            val layout = view as ConstraintLayout
                            binding = ActivityDigilockerStatusBinding(layout, button)
                            setContentView(layout)

                            // The token lives in the private "AppPrefs" file under "xcc-auth".
                            val sharedPreference = getSharedPreferences("AppPrefs", MODE_PRIVATE)
                            authToken = sharedPreference.getString("xcc-auth", "")

                            // Observing with this activity as LifecycleOwner means updates arrive
                            // only while it is started and the observers are removed on destroy.
                            // Each stream gets its own DigilockerStatusStateHandler, told apart by
                            // the int argument.
                            getViewModel.getStateResponse.observe(this, ObserverAdapter(20, DigilockerStatusStateHandler(this, 0)))
                            getViewModel.updateErrorMessageResponse.observe(this, ObserverAdapter(20, DigilockerStatusStateHandler(this, 1)))
                            getViewModel.updateDigilockerStatusResponse.observe(this, ObserverAdapter(20, DigilockerStatusStateHandler(this, 2)))

                            // The return is the only way out of the success path; without it,
                            // control would fall through to the missing-view exception below.
                            loadingDialog = LoadingDialog(this)
                            return
                        }
                    }
                }
            }
        }
        // Reached only when one of the five lookups returned null. getResourceName turns the
        // numeric id into a readable resource name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * ApiDefaults disables the button. SuccessResult and ErrorResult both re-enable it and dismiss
     * the loading dialog, so the user can retry after any finished request.
     */
    fun handleState(result: ApiResult) {
        when (result) {
            is ApiDefaults -> {
                (binding.button as Button).isEnabled = false
            }

            is SuccessResult -> {
                (binding.button as Button).isEnabled = true
                loadingDialog.dismiss()
                cancelJob()
                // Throws ClassCastException if a SuccessResult carries any other payload type.
                val data = result.data as CustomerStateResponse
                // Despite its name, state holds the module name, not the workflow state; it
                // becomes "Unknown" when any link in the chain is null. For example, under
                // TERMINATED "Unknown" reaches the else branch and opens ActivityLoanRejection,
                // while under WAITING_FOR_INPUT it shows the "Unhandled Step" snackbar.
                val state = data.response?.data?.module?.name ?: "Unknown"
                // Routing happens only for "ALLOWED". "ATTR_SERVER_INTERRUPTED" opens the
                // technical-issue screen, and any other value leaves the screen as it is.
                if (data.response?.data?.atrWorkflowModuleStatus == "ALLOWED") {
                    // A workflow state not matched below, including null, leaves the screen
                    // unchanged.
                    when (data.response?.data?.state) {
                        "TERMINATED" -> {
                            loadingDialog.dismiss()
                            cancelJob()
                            when (state) {
                                "ACTIVE" -> {
                                    val intent = Intent(this, ActivityRepayment::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                                "MARKED_FOR_CLOSURE" -> {
                                    val intent = Intent(this, ActivityMarkForClosure::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                                "CLOSED" -> {
                                    val string1 = resources.getString(R.string.loan_closed_note_2)
                                    val string2 = resources.getString(R.string.loan_closed_note_1)
                                    // For a closed loan the activity stays open and shows a
                                    // dialog. Its retry click runs the callback, and the dialog
                                    // reads the attemptsLeft, message, messageTitle and
                                    // currentAttempt arguments.
                                    val callback = DigilockerStatusCallback(this, 0)
                                    val dialog = OtpSuccessDialog()
                                    val bundle = bundleOf("attemptsLeft" to 4, "message" to string1)
                                    bundle.putString("messageTitle", string2)
                                    bundle.putInt("currentAttempt", 1)
                                    dialog.arguments = bundle
                                    dialog.onRetryClick = { callback() }
                                    dialog.show(supportFragmentManager, "OtpSuccessDialog")
                                }

                                else -> {
                                    val intent = Intent(this, ActivityLoanRejection::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                        }

                        "WAITING_FOR_INPUT" -> {
                            loadingDialog.dismiss()
                            cancelJob()
                            when(state){
                                "loan-offer-display", "aadhaar-details-display", "confirm-pan", "documents-upload" -> {
                                    // Gson writes a null module data object as the string "null",
                                    // so the "data" extra is never absent on this path.
                                    val loanOffersJson = Gson().toJson(data.response?.data?.module?.data)
                                    val intent = when(state){
                                        "loan-offer-display" -> {
                                            Intent(this, ActivityLoanSelecter::class.java)
                                        }

                                        "documents-upload" -> {
                                            Intent(this, LoanAggrementActivity::class.java)
                                        }

                                        else -> null
                                    }
                                    // Only loan-offer-display and documents-upload get their own
                                    // activity. aadhaar-details-display and confirm-pan produce a
                                    // null intent and go through LoanStepsActivity with the same
                                    // JSON.
                                    if(intent != null){
                                        intent.putExtra("data", loanOffersJson)
                                        startActivity(intent)
                                        finish()
                                    } else{
                                        openLoanSteps(redirection = state, data = loanOffersJson)
                                    }
                                }

                                "authenticate-okyc" -> {
                                    openLoanSteps(redirection = state)
                                }

                                "digilocker-redirect" -> {
                                    openLoanSteps(redirection = state, data = data.response?.data?.module?.data?.redirectUrl)
                                }

                                "external-fund-transfer" -> {
                                    // Navigate To ActivityFinalDisbursal
                                    val intent = Intent(this, ActivityFinalDisbursal::class.java)
                                    intent.putExtra("loan_status", "process")
                                    startActivity(intent)
                                    finish()
                                }

                                "fetch-pan" -> {
                                    // fetch-pan always passes the literal "invalid" as data rather
                                    // than anything from the response.
                                    openLoanSteps(redirection = state, data = "invalid")
                                }

                                "selfie" -> {
                                    openLoanSteps(redirection = state, data = data.response?.data?.module?.data?.photo)
                                }

                                "personal-details" -> {
                                    openLoanSteps(redirection = state)
                                }

                                "init-okyc" -> {
                                    openLoanSteps(redirection = state, data = data.response?.data?.module?.data?.captcha?.image)
                                }

                                "external-bre0" -> {
                                    // Navigate To Permission Activity
                                    val intent = Intent(this, PermissionActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                                "capture-bank-details" -> {
                                    // Navigate To BankList Activity
                                    val bankDetails = data.response?.data?.module?.data?.bankAccounts
                                    // A null or empty account list sends the user to manual bank
                                    // entry. Otherwise SavedBankAccounts.accounts is assigned before ActivityBankList
                                    // starts, and the intent carries no extras.
                                    if(bankDetails != null && bankDetails.isNotEmpty()){
                                        // ActivityBankList receives its accounts through the
                                        // shared SavedBankAccounts object rather than the intent,
                                        // so the assignment must come before startActivity.
                                        SavedBankAccounts.accounts = bankDetails
                                        val intent = Intent(this, ActivityBankList::class.java)
                                        startActivity(intent)
                                        finish()
                                    } else{
                                        val intent = Intent(this, ActivityBankAccountDetails::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                }

                                "create-customer" -> {
                                    // Navigate To ActivityWelcome
                                    val intent = Intent(this, ActivityWelcome::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                                else -> {
                                    // An unknown module name keeps the user on this screen. The
                                    // loading dialog and job were already cleared at the top of
                                    // this branch.
                                    val message = "Unhandled Step: $state"
                                    val view = binding.rootView as ConstraintLayout
                                    MessageSnackbar.make(view, message).show()
                                }
                            }
                        }

                        "PROCESSING" -> {
                            // An active job blocks a second poller, so repeated PROCESSING results
                            // do not stack coroutines. The loading dialog is left showing while
                            // polling continues.
                            if (job?.isActive == true) return
                            // Launching in lifecycleScope also cancels the poller when the
                            // activity is destroyed.
                            job = lifecycleScope.launch { DigilockerStatusPoller(this@DigilockerStatusActivity).poll() }
                        }

                        "WAITING_FOR_ERROR_RECOVERY" -> {
                            cancelJob()
                            loadingDialog.dismiss()
                            val errorMessage = data.response?.data?.module?.error?.message
                            // With no error message from the module, nothing is shown and the
                            // screen stays as it is.
                            if (errorMessage != null) {
                                val title = resources.getString(R.string.error)
                                // The retry action is given the module name so it can act on that
                                // step.
                                val callback = ErrorRetryAction(21, this, state)
                                val dialog = AttemptsDialog()
                                val bundle = bundleOf("attemptsLeft" to 4, "message" to errorMessage)
                                bundle.putString("messageTitle", title)
                                bundle.putInt("currentAttempt", 1)
                                dialog.arguments = bundle
                                dialog.onRetryClick = callback
                                dialog.show(supportFragmentManager, "OtpErrorDialog")
                            }
                        }
                    }
                } else if (data.response?.data?.atrWorkflowModuleStatus == "ATTR_SERVER_INTERRUPTED") {
                    // Unlike the other routes, this one does not call finish, so this activity
                    // stays on the back stack.
                    startActivity(Intent(this, ActivityTechnicalIssue::class.java))
                }
            }

            is ErrorResult -> {
                (binding.button as Button).isEnabled = true
                loadingDialog.dismiss()
                // The string template turns a null errorBody into the text "null".
                val message = "${result.errorBody}"
                val title = resources.getString(R.string.error)
                // The retry button in this dialog does nothing beyond whatever the dialog itself
                // does when clicked.
                val callback = NoOpUnitLambda.NOOP_8
                val dialog = AttemptsDialog()
                val bundle = bundleOf("attemptsLeft" to 4, "message" to message)
                bundle.putString("messageTitle", title)
                bundle.putInt("currentAttempt", 1)
                dialog.arguments = bundle
                dialog.onRetryClick = callback
                dialog.show(supportFragmentManager, "OtpErrorDialog")
            }
        }
    }

    /**
     * Every step inside LoanStepsActivity is opened through this method. The "data" extra is added
     * only when it is non-null, and this activity is finished so Back does not return here.
     */
    fun openLoanSteps(redirection: String,data: String?=null){
        val intent = Intent(this, LoanStepsActivity::class.java)
        intent.putExtra("redirection", redirection)
        if(data != null){
            intent.putExtra("data", data)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Setting job to null after cancelling lets the PROCESSING branch start a new poller later,
     * since its check only looks at isActive on a non-null job.
     */
    fun cancelJob() {
        job?.cancel(null)
        job = null
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The poller is stopped and the dialog dismissed so neither outlives the activity window.
        cancelJob()
        loadingDialog.dismiss()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, finishAffinity also closes every activity below this
        // one with the same affinity in the task, so Back leaves the flow entirely.
        finishAffinity()
    }

    fun onClickTryAgain(view: View) {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val networkCapabilities =
            activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        // The device counts as online only with an active network that reports both INTERNET and
        // VALIDATED, so a network that has not passed validation is rejected.
        val isConnected =
            activeNetwork != null && networkCapabilities != null && networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_INTERNET
            ) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        if (!isConnected) {
            val message = resources.getString(R.string.cant_connect_check_network_again)
            MessageSnackbar.make(binding.rootView as ConstraintLayout, message).show()
            return
        }
        (binding.button as Button).isEnabled = false
        loadingDialog.show()
        getViewModel.updateDigilockerStatus(authToken)
    }


}
