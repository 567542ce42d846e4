/*
 * Drives the welcome screen of a step-by-step loan workflow, deciding which screen comes next from
 * each workflow-state reply. onCreate inflates and checks the layout, reads the stored token and
 * advertising ID, and routes all four view-model reply streams into handleState. handleState shows
 * or hides the loader and turns the continue button on or off, then passes successful replies to
 * handleCustomerState. handleCustomerState branches on the module status and the state: it
 * schedules a delayed poll, opens the next step's screen, ends the flow, or shows an attempts
 * dialog. pollRunnable and pollScheduled hold the poll state, and cancelPoll clears it when a
 * reply leaves PROCESSING or the activity is destroyed.
 */
package com.belvalix.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.state.SavedBankAccounts
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.ui.callbacks.WelcomeErrorUpdater
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.viewmodel.WelcomeViewModel
import com.google.gson.Gson
import app.core.AttemptsDialog
import bindings.WelcomeBinding
import dialogs.LoadingDialog
import app.support.PollRunnable
import androidx.viewbinding.ViewBindings as ChildViewFinder
import app.support.ClickHandler

/**
 * The lateinit binding and loadingDialog are only set in onCreate, so calling handleState or
 * cancelPoll paths before onCreate runs throws UninitializedPropertyAccessException.
 */
class ActivityWelcome : Hilt_ActivityWelcome() {
    /**
     * Assigned only once every required child view has been found; otherwise onCreate throws
     * before this is set.
     */
    lateinit var binding: WelcomeBinding
    lateinit var loadingDialog: LoadingDialog
    // Use ViewModel provided via "by viewModels()"
    val viewModel: WelcomeViewModel by viewModels()

    /**
     * Starts as an empty string and is overwritten from preferences in onCreate; it is nullable
     * because getString's result type is nullable.
     */
    var authToken : String? = ""
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * delayed polls run on that same thread.
     */
    val handler = Handler()
    /**
     * These two fields work together so at most one poll is pending from this class; cancelPoll
     * removes the runnable and resets the flag.
     */
    var pollRunnable: Runnable? = null
    var pollScheduled = false
    var advertisingId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the layout and bind the views it must contain; a missing one is fatal
        val view = layoutInflater.inflate(2131558457, null, false)
        // missingId is moved to each id just before that id is looked up, so the exception names
        // the first view that is absent.
        var missingId = 2131361875
        val root = run bind@{
            // This first view, and several later ones, are only checked for presence and are not
            // kept in the binding.
            if ((ChildViewFinder.findChildViewById(view, 2131361875) as TextView?) != null) {
                missingId = 2131361883
                val button = ChildViewFinder.findChildViewById(view, 2131361883) as TextView?
                if (button != null) {
                    missingId = 2131361896
                    if ((ChildViewFinder.findChildViewById(view, 2131361896) as ImageView?) != null) {
                        missingId = 2131361905
                        // The found views are checked in a fixed nesting order, so a later view is
                        // never looked up if an earlier one is missing.
                        val animatedLayout = ChildViewFinder.findChildViewById(view, 2131361905) as LinearLayout?
                        if (animatedLayout != null) {
                            missingId = 2131362021
                            if ((ChildViewFinder.findChildViewById(view, 2131362021) as CardView?) != null) {
                                missingId = 2131362158
                                if ((ChildViewFinder.findChildViewById(view, 2131362158) as CardView?) != null) {
                                    missingId = 2131362726
                                    if ((ChildViewFinder.findChildViewById(view, 2131362726) as TextView?) != null) {
                                        // The root is cast without a check, so a layout whose root
                                        // is not a ConstraintLayout fails with a
                                        // ClassCastException rather than the message below.
                                        val layout = view as ConstraintLayout
                                        // Only the button and the animated layout are stored;
                                        // onCreate and handleState use them as continueButton and
                                        // slideInLayout.
                                        binding = WelcomeBinding(layout, button, animatedLayout)
                                        return@bind layout
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached when any lookup returns null; for example, if the third lookup fails,
            // missingId still holds the third id and getResourceName turns it into a readable
            // name.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
        setContentView(root)

        // Both values come from the private "AppPrefs" store and default to an empty string when
        // the key is absent.
        authToken = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("xcc-auth","")
        advertisingId = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("google_advertising_id","")

        // The single loader instance is shared by handleState, handleCustomerState and onDestroy.
        loadingDialog = LoadingDialog(this)

        // Observe ViewModel responses
        viewModel.getStateResponse.observe(this) { handleState(it) }
        viewModel.createCustomerStateResponse.observe(this) { handleState(it) }
        viewModel.updateCustomerLocationResponse.observe(this) { handleState(it) }
        viewModel.updateErrorMessageResponse.observe(this) { handleState(it) }

        binding.continueButton.setOnClickListener(ClickHandler(9, this))

        val anim = AnimationUtils.loadAnimation(this, R.anim.slide_up_fade)
        binding.slideInLayout.startAnimation(anim)
    }

    /**
     * ApiDefaults is treated as a request in flight: it shows the loader and disables the button
     * to block repeat taps. A success re-enables the button but leaves the loader to
     * handleCustomerState, which keeps it up while PROCESSING.
     */
    private fun handleState(result: ApiResult) {
        when (result) {
            is SuccessResult -> {
                binding.continueButton.isEnabled = true
                handleCustomerState(result)
            }

            is ErrorResult -> {
                // An error re-enables the button and hides the loader without showing any message.
                binding.continueButton.isEnabled = true
                loadingDialog.dismiss()
            }

            is ApiDefaults -> {
                loadingDialog.show()
                binding.continueButton.isEnabled = false
            }
        }
    }

    /**
     * Anything other than SuccessResult is ignored; the cast throws ClassCastException if the data
     * is not a CustomerStateResponse.
     */
    fun handleCustomerState(result: ApiResult) {
        if (result is SuccessResult) {
            val response = (result.data as CustomerStateResponse).response
            val module = response?.data?.module
            // A missing module gives "Unknown", which reaches the Toast branch under
            // WAITING_FOR_INPUT and the rejection branch under TERMINATED.
            val nextStep = module?.name ?: "Unknown"
            val status = response?.data?.state
            // Only "ALLOWED" and "ATTR_SERVER_INTERRUPTED" are acted on; any other status or state
            // only dismisses the loader.
            if (response?.data?.atrWorkflowModuleStatus == "ALLOWED") {
                when (status) {
                    "PROCESSING" -> {
                        // The guard keeps repeated PROCESSING replies from stacking polls: two
                        // PROCESSING replies within 5000 ms post the runnable once.
                        if (!pollScheduled) {
                            pollRunnable = PollRunnable(17, this)
                            handler.postDelayed(pollRunnable!!, 5000)
                            pollScheduled = true
                        }
                    }

                    "WAITING_FOR_INPUT" -> {
                        // Every settled state dismisses the loader and cancels any pending poll
                        // before acting, so a stale poll cannot fire after navigation.
                        loadingDialog.dismiss()
                        cancelPoll()
                        // The module data is serialised for every step, but only some branches
                        // pass it on as the "data" extra.
                        val jsonData = Gson().toJson(module?.data)

                        when (nextStep) {
                            "create-customer" -> {}

                            "init-okyc" -> {
                                val captcha = module?.data?.captcha
                                // A null captcha or image means no "data" extra is sent, because
                                // openLoanSteps skips null values.
                                openLoanSteps("init-okyc", captcha?.image)
                            }

                            "fetch-pan" -> openLoanSteps("fetch-pan", "invalid")

                            "documents-upload" -> {
                                startActivity(
                                    Intent(
                                        this,
                                        LoanAggrementActivity::class.java
                                    ).putExtra("data", jsonData)
                                )
                                finish()
                            }

                            "capture-bank-details" -> {
                                val bankAccounts = response?.data?.module?.data?.bankAccounts

                                // A null or empty list goes to manual account entry. Otherwise the
                                // list is passed on through SavedBankAccounts.accounts rather than as an intent extra.
                                if (bankAccounts != null && bankAccounts.isNotEmpty()) {
                                    // The list is stored in shared static state before the next
                                    // screen starts, so that screen can read it on creation.
                                    SavedBankAccounts.accounts = bankAccounts
                                    startActivity(Intent(this, ActivityBankList::class.java))
                                } else {
                                    startActivity(
                                        Intent(
                                            this,
                                            ActivityBankAccountDetails::class.java
                                        )
                                    )
                                }
                                // finish runs after either branch, so this screen never stays
                                // under the bank screens.
                                finish()
                            }
                            "loan-offer-display" -> {
                                startActivity(
                                    Intent(
                                        this,
                                        ActivityLoanSelecter::class.java
                                    ).putExtra("data", jsonData)
                                )
                                finish()
                            }

                            "authenticate-okyc" -> {
                                openLoanSteps("authenticate-okyc", null)
                            }

                            "confirm-pan" -> openLoanSteps(nextStep, jsonData)
                            "aadhaar-details-display" -> openLoanSteps(nextStep, jsonData)
                            "personal-details" -> openLoanSteps("personal-details", null)
                            "external-bre0" -> {
                                // ✅ No data to store
                                startActivity(Intent(this, PermissionActivity::class.java))
                                finish()
                            }

                            "digilocker-redirect" -> {
                                val redirectUrl = module?.data?.redirectUrl
                                openLoanSteps("digilocker-redirect", redirectUrl)
                            }

                            "selfie" -> {
                                val photoUrl = module?.data?.photo
                                openLoanSteps("selfie", photoUrl)
                            }

                            "external-fund-transfer" -> {
                                // The next screen receives "loan_status" set to "process"; the
                                // approved path below sends "approved" instead.
                                Intent(this, ActivityFinalDisbursal::class.java)
                                    ?.putExtra("loan_status", "process")
                                    ?.let {
                                        this.startActivity(it)
                                        this.finish()
                                    }
                            }
                            else -> Toast.makeText(
                                this,
                                "Unhandled Step: $nextStep",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    "TERMINATED" -> {
                        loadingDialog.dismiss()
                        cancelPoll()
                        // In the terminated state the module name decides the ending: "ACTIVE"
                        // leads to the approved disbursal screen, and any other name, including
                        // "Unknown", leads to rejection.
                        if (nextStep == "ACTIVE") {
                            Intent(this, ActivityFinalDisbursal::class.java)
                                ?.putExtra("loan_status", "approved")
                                ?.let {
                                    this.startActivity(it)
                                    this.finish()
                                }
                        } else {
                            this.startActivity(
                                Intent(
                                    this,
                                    ActivityLoanRejection::class.java
                                )
                            )
                            this.finish()

                        }
                    }

                    "WAITING_FOR_ERROR_RECOVERY" -> {
                        loadingDialog.dismiss()
                        cancelPoll()
                        val errorMessage = response?.data?.module?.error?.message
                        // With no error message, the screen stays as it is, with the loader hidden
                        // and no dialog shown.
                        if (errorMessage != null) {

                            val title = resources.getString(R.string.kyc_failed)

                            val bundle = Bundle().apply {
                                // The attempt counters are fixed at 4 left and attempt 1 on every
                                // recovery reply; nothing here counts attempts.
                                putInt("attemptsLeft", 4)
                                putString("message", errorMessage)
                                putString("messageTitle",title)
                                putInt("currentAttempt",1)
                            }
                            val errorDialog = AttemptsDialog()
                            errorDialog.apply {
                                arguments = bundle
                                // this@ActivityWelcome is needed because inside apply, this refers
                                // to the dialog.
                                onConfirm  = WelcomeErrorUpdater(this@ActivityWelcome, nextStep, 1)
                            }

                            errorDialog.show(
                                supportFragmentManager,
                                "OtpErrorDialog"
                            )
                        }
                    }
                    else -> loadingDialog.dismiss()
                }
            } else if (response?.data?.atrWorkflowModuleStatus == "ATTR_SERVER_INTERRUPTED") {
                loadingDialog.dismiss()
                startActivity(Intent(this,ActivityTechnicalIssue::class.java))
            } else {
                loadingDialog.dismiss()
            }
        }
    }


    /**
     * Always finishes this screen after starting LoanStepsActivity; the receiver finds the "data"
     * extra absent, not null, when data is null.
     */
    fun openLoanSteps(redirection: String, data: String?) {
        Intent(this, LoanStepsActivity::class.java).apply {
            putExtra("redirection", redirection)
            data?.let { putExtra("data", it) } // only add if not null
        }.also {
            startActivity(it)
            finish()
        }
    }

    /**
     * Removing callbacks does nothing when no poll is pending; clearing the flag lets the next
     * PROCESSING reply schedule a poll again.
     */
    fun cancelPoll() {
        pollRunnable?.let { handler.removeCallbacks(it) }
        pollScheduled = false
    }

    /**
     * After the default back handling, finishAffinity also closes the activities below this one
     * that share its affinity.
     */
    @Deprecated("Deprecated in Java", ReplaceWith("super.onBackPressed()"))
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    /**
     * The view argument is ignored; this closes the task stack in the same way as back.
     */
    fun onClickBack(view: View) {
        finishAffinity()
    }

    /**
     * Cancelling here drops a pending poll runnable so it does not run against a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelPoll()
        loadingDialog.dismiss()
    }

    companion object {
        const val DEFAULT_MODE = Toast.LENGTH_SHORT

        /** Handles a reply as the screen's own observers do. */
        fun handleState(activity: ActivityWelcome, result: ApiResult) = activity.handleState(result)
    }
}
