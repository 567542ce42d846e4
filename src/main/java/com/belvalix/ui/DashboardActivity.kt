/*
 * Drives a loan application screen by watching view-model replies and choosing the next screen
 * from the customer state they carry. Replies to a state fetch and to customer creation both end
 * in handleCustomerState. That method branches first on the workflow module status, then on the
 * state, then on the step name. A PROCESSING state schedules one delayed getState call on the
 * main-thread handler, and its reply comes back through the same observer, which forms a poll loop
 * that stopPolling ends. The auth token and advertising id are read from shared preferences in
 * onCreate, before the observers are attached.
 */
package com.belvalix.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import app.support.ClickHandler
import app.state.SavedBankAccounts
import androidx.lifecycle.Observer
import api.ApiResult
import api.ErrorResult
import api.ApiDefaults as Loading
import api.SuccessResult
import com.belvalix.models.CStateResponse
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.Data
import com.belvalix.models.Module
import com.belvalix.viewmodel.DashboardViewModel
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityDashboardBinding
import dialogs.LoadingDialog

@AndroidEntryPoint
class DashboardActivity : Hilt_DashboardActivity() {

    private lateinit var binding: ActivityDashboardBinding
    val viewModel: DashboardViewModel by viewModels()
    var authToken: String = ""
    /**
     * Bound to the looper of the thread that builds the activity, which is the main thread, so
     * poll runnables run there; myLooper()!! throws if that thread has no looper.
     */
    private val handler: Handler = Handler(Looper.myLooper()!!)
    /**
     * Keeps the last scheduled poll so that stopPolling can remove it from the handler.
     */
    private var pollRunnable: Runnable? = null
    private var isPolling: Boolean = false
    /**
     * Created in onCreate; onDestroy and most routing branches hide it, so it must exist before
     * any reply arrives.
     */
    lateinit var loadingDialog: LoadingDialog
    var advertisingId: String = ""

    companion object {
        const val INITIAL_VALUE  = 0

        /** Handles a state reply as the screen's own observer does. */
        fun handleViewState(activity: DashboardActivity, result: ApiResult?) = activity.handleViewState(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadingDialog = LoadingDialog(this)


        val sharedPref = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // A missing key yields the empty default, and that empty token is still passed to every
        // view-model call below.
        authToken = sharedPref.getString("xcc-auth", "").toString()
        advertisingId = sharedPref.getString("google_advertising_id", "").toString()

        // Observers are tied to this activity's lifecycle, so replies reach these handlers only
        // while it is started.
        viewModel.getStateResponse.observe(this, Observer(::handleViewState))
        viewModel.createCustomerStateResponse.observe(this, Observer(::handleCreateUserState))
        viewModel.updateCustomerLocationResponse.observe(this, Observer(::handleUpdateLocationState))
        viewModel.updateErrorMessageResponse.observe(this, Observer(::handleUpdateErrorMessageState))

        binding.button.setOnClickListener(ClickHandler(10, this))
    }

    private fun handleUpdateErrorMessageState(result: ApiResult?) {

       when(result) {
           is SuccessResult -> {
           }

           is ErrorResult -> {
           }
           is Loading -> {
           }
           else -> {

           }
       }

    }

    private fun handleUpdateLocationState(result: ApiResult?) {

        when(result) {
            is SuccessResult -> {

            }
            else->{

            }
        }
    }

    /**
     * Handles the reply to a state fetch: success goes to routing, Loading shows the dialog,
     * ErrorResult hides it, and null falls through. A success is not hidden here, so during
     * PROCESSING the dialog stays up across polls.
     */
    private fun handleViewState(result: ApiResult?) {
        when (result) {
            is SuccessResult -> handleCustomerState(result)
            is Loading -> loadingDialog.show()
            is ErrorResult -> loadingDialog.hide()
        }
    }

    /**
     * The customer creation reply toggles the button on every result and, on success, routes
     * exactly as a state reply does.
     */
    private fun handleCreateUserState(result: ApiResult?) {
        when (result) {
            is SuccessResult -> {
                binding.button.isClickable = true
                binding.button.isFocusable = true
                binding.button.isEnabled = true
                handleCustomerState(result)
            }
            is Loading -> {
                // The button is disabled while loading and re-enabled on a reply.
                binding.button.isClickable = false
                binding.button.isFocusable = false
                binding.button.isEnabled = false

            }
            is ErrorResult -> {
                binding.button.isClickable = true
                binding.button.isFocusable = true
                binding.button.isEnabled = true
            }
        }
    }

    /**
     * Walks the reply from CustomerStateResponse to response to data. The cast passes a null
     * through but throws for any other non-null type. A missing field becomes "Unknown", which
     * matches no status or state branch and only hides the dialog. For example, ALLOWED,
     * WAITING_FOR_INPUT and "selfie" open LoanStepsActivity with redirection "selfie" and the
     * module photo.
     */
    fun handleCustomerState(result: SuccessResult) {
        val customerStateResponse: CustomerStateResponse? = result.data as CustomerStateResponse?
        val response: CStateResponse? = customerStateResponse?.response
        val data: Data? = response?.data
        val module: Module? = extractModule(data)

        // Retrieve the status and state from the data
        val status = response?.data?.atrWorkflowModuleStatus ?: "Unknown"
        val state = response?.data?.state ?: "Unknown"


        val step = response?.data?.module?.name ?: "Unknown"
        // Handle the state accordingly
        when (status) {

            "ALLOWED" -> {
                // Handle the `state` of the current step
                when (state) {
                    "WAITING_FOR_ERROR_RECOVERY" -> {
                        loadingDialog.hide()
                        // Sends the current step name with the token; the reply goes to
                        // handleUpdateErrorMessageState.
                        viewModel.updateErrorMessage(authToken, step)
                        stopPolling()
                    }
                    "PROCESSING" -> {
                        // isPolling is set only here and cleared when the delayed fetch fires or
                        // by stopPolling, so at most one delayed fetch is pending at a time. A
                        // PROCESSING result schedules nothing new while a fetch is pending.
                        if (!isPolling) {

                            pollRunnable = Runnable {
                                isPolling = false
                                viewModel.getState(
                                    authToken
                                )

                            }
                            // Five seconds later getState runs, and its reply returns through
                            // handleViewState, so repeated PROCESSING replies poll about every
                            // five seconds.
                            handler.postDelayed(pollRunnable!!, 5000)
                            isPolling = true
                        }
                    }
                    "TERMINATED" -> {
                        loadingDialog.hide()
                        stopPolling()


                        // Here step is the module name: "ACTIVE" opens the approved disbursal
                        // screen, and any other name, including "Unknown", goes to rejection.
                        if(step == "ACTIVE") {
                            val intent = Intent(this, ActivityFinalDisbursal::class.java)
                            intent.putExtra("loan_status", "approved")
                            startActivity(intent)
                            finish()
                        }else{

                            navigateToRejectionActivity()
                        }


                    }
                    "WAITING_FOR_INPUT" -> {
                        loadingDialog.hide()

                        // Handle waiting for user input based on the step of the flow
                        stopPolling()
                        // Set only by the four-step branch below when that step has no dedicated
                        // screen; it is checked after the step switch.
                        var shouldNavigateToLoanStepsActivity = false
                        when (step) {
                            "external-bre0" ->  {
                                startActivity(Intent(this, PermissionActivity::class.java))
                                finish()
                            }

                            "selfie" -> launchLoanStepsActivity("selfie", module?.data?.photo)

                            "init-okyc" -> launchLoanStepsActivity("init-okyc", module?.data?.captcha?.image)

                            "authenticate-okyc" -> launchLoanStepsActivity("authenticate-okyc")

                            "fetch-pan" -> launchLoanStepsActivity("fetch-pan", "invalid")

                            "personal-details" -> launchLoanStepsActivity("personal-details")

                            "confirm-pan", "aadhaar-details-display", "loan-offer-display", "documents-upload" -> {
                                // Loan offer and document upload open their own screens, the others go to LoanStepsActivity
                                val data = module?.data
                                // Gson writes null module data as the text "null", so the extra is
                                // present even when the module has no data.
                                val stringData = Gson().toJson(data)
                                // For example, "confirm-pan" maps to null here, so the fallback
                                // below opens LoanStepsActivity with redirection "confirm-pan" and
                                // this JSON.
                                val intent = when (step) {
                                    "loan-offer-display" -> Intent(this, ActivityLoanSelecter::class.java)
                                    "documents-upload" -> Intent(this, LoanAggrementActivity::class.java)
                                    else -> null
                                }
                                if (intent != null) {
                                    intent.putExtra("data", stringData)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    // Fallback to LoanStepsActivity if intent is null
                                    shouldNavigateToLoanStepsActivity = true
                                }
                            }

                            "external-fund-transfer" -> {
                                val intent = Intent(this, ActivityFinalDisbursal::class.java)
                                intent.putExtra("loan_status", "process")
                                startActivity(intent)
                                finish()
                            }

                            "create-customer" ->{
                                // Creation is done from this screen, so the step only re-enables
                                // the button and neither navigates nor finishes.
                                binding.button.isClickable = true
                                binding.button.isFocusable = true
                                binding.button.isEnabled = true
                            }


                            "capture-bank-details" -> {
                                // Check if bank details are available, then start ActivityBankList
                                val bankDetails = customerStateResponse?.response?.data?.module?.data?.bankAccounts

                                // isNullOrEmpty treats a missing list and an empty one alike; both
                                // open the manual account details screen.
                                if (!bankDetails.isNullOrEmpty()) {
                                    // The bank accounts are passed to the next screen through
                                    // SavedBankAccounts.accounts, not as an intent extra.
                                    SavedBankAccounts.accounts = bankDetails // Save in memory
                                    val intent = Intent(this, ActivityBankList::class.java)
                                    startActivity(intent)
                                } else {
                                    startActivity(Intent(this, ActivityBankAccountDetails::class.java))
                                }
                                // Runs on both paths, so this screen closes whichever screen
                                // opens.
                                finish()
                            }


                            else ->{
                                // An unknown step shows a toast and stays on this screen with
                                // polling already stopped.
                                Toast.makeText(this, "Unhandled Step: $step", Toast.LENGTH_SHORT).show()

                            }
                        }

                        if (shouldNavigateToLoanStepsActivity) {
                            // Navigate to LoanStepsActivity for other steps
                            val data = module?.data
                            val stringData = Gson().toJson(data)
                            launchLoanStepsActivity(step, stringData)
                        }
                    }
                    else -> loadingDialog.hide()
                }
            }

            "ATTR_SERVER_INTERRUPTED" ->{
                loadingDialog.hide()
                // This activity is not finished, so it stays in the back stack beneath the
                // technical issue screen.
                navigateToTechnicalIssueActivity()

            }
            else -> loadingDialog.hide()
        }
    }


    private fun extractModule(data: Data?): Module? {
        return data?.module
    }


    /**
     * Starts LoanStepsActivity and always finishes this one. The data extra is added only when
     * non-null, so a selfie step with no photo sends only the redirection.
     */
    private fun launchLoanStepsActivity(
        redirection: String,
        redirectionData: String? = null
    ) {
        val intent: Intent = Intent(this, LoanStepsActivity::class.java).apply {
            putExtra("redirection", redirection)
            redirectionData?.let {
                putExtra("data", it)
            }
        }
        startActivity(intent)
        finish()
    }

    /**
     * Removes a pending poll that has not yet run and resets the flag, so a later PROCESSING reply
     * can schedule again.
     */
    private fun stopPolling() {
        pollRunnable?.let { handler.removeCallbacks(it) }
        isPolling = false
    }

    // Transition to ActivityTechnicalIssue
    private fun navigateToTechnicalIssueActivity() {
        val intent = Intent(this, ActivityTechnicalIssue::class.java)
        startActivity(intent)
    }

    private fun navigateToRejectionActivity(){
        val intent = Intent(this, ActivityLoanRejection::class.java)
        startActivity(intent)
        finish()
    }


    /**
     * Cancels any pending poll so that no delayed fetch reaches the view model after the activity
     * is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopPolling()
        loadingDialog.hide()
    }

    /**
     * After the default back handling, finishAffinity also closes the activities below this one in
     * the task.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    /**
     * Does the same as back but skips super.onBackPressed.
     */
    fun onClickBack(view: View) {
        finishAffinity()
    }


}
