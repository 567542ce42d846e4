/*
 * Drives the launch screen: it inflates and checks the layout, opens a download page for a
 * force-download deep link, and reads the stored auth token and the app version. It then plays a
 * Lottie animation whose first repeat pauses it and either stops a rooted device with an error
 * dialog or hands off to RootCheckAnimationListener. Each customer-state reply from
 * SplashViewModel goes through stateObserver, which routes on workflow status, state and module
 * name to a screen, a dialog, or a five-second re-poll while the state is PROCESSING. Polls,
 * retries and error reports all share authToken, and isPollScheduled keeps polls from stacking.
 */
package com.belvalix.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.state.SavedBankAccounts
import androidx.viewbinding.ViewBindings
import api.ErrorResult
import api.SuccessResult
import com.airbnb.lottie.LottieAnimationView
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import app.kyc.ObserverAdapter
import com.belvalix.viewmodel.SplashViewModel
import androidx.core.os.bundleOf
import com.google.gson.Gson
import app.core.AttemptsDialog
import app.core.OtpSuccessDialog
import app.core.SplashBinding
import app.ui.callbacks.RootCheckAnimationListener
import app.ui.callbacks.SplashResultHandler
import androidx.lifecycle.Observer
import api.ApiDefaults
import api.ApiResult
import dagger.hilt.android.AndroidEntryPoint
import dialogs.LoadingDialog
import messages.MessageSnackbar
import java.security.MessageDigest

@SuppressLint("CustomSplashScreen")
@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity() {

    /**
     * Read from AppPrefs in onCreate, with an empty string when the key is absent, and sent with
     * every state request, poll and error report.
     */
    var authToken: String? = null
    /**
     * Set from the installed package's versionName in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appVersion: String
    /**
     * Created in onCreate, shown by checkLoginStatus, and dismissed by the state replies and in
     * onDestroy.
     */
    lateinit var loadingDialog: LoadingDialog
    lateinit var binding: SplashBinding
    val viewModel: SplashViewModel by viewModels()
    /**
     * Kept in a field so that handleState in the companion object can push results through the
     * same routing.
     */
    private lateinit var stateObserver: Observer<ApiResult>
    /**
     * True while a PollRunnable waits on the handler, so repeated PROCESSING replies do not queue
     * several polls at once.
     */
    private var isPollScheduled = false
    /**
     * Runs the delayed polls; onDestroy clears its queue.
     */
    private val handler = android.os.Handler()
    private var errorMessage: String? = null

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.dismiss()
        // A null token removes every pending callback and message, so no poll calls getState after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent; setContentView attaches it.
        val view = layoutInflater.inflate(2131558452, null, false)
        // The layout must contain both required child views
        if (ViewBindings.findChildViewById<LinearLayout>(view, 2131361905) == null) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131361905))
        }
        if (ViewBindings.findChildViewById<LottieAnimationView>(view, R.id.animationView) == null) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.animationView))
        }
        // The cast throws ClassCastException if the layout's root is not a ConstraintLayout;
        // binding must be set before setContentView uses binding.root.
        binding = SplashBinding(13, view as ConstraintLayout)
        setContentView(binding.root)

        val data = intent?.data
        // Only the exact value "force-download" matches; a missing Uri or parameter gives null,
        // which fails the comparison. finish() does not end onCreate, so the setup below still
        // runs before the activity closes.
        if (data?.getQueryParameter("redirect") == "force-download") {
            val playStoreUrl = "https://lender.example/download-page/"

            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl))
            startActivity(webIntent)
            finish()
        }

        // Shared with checkLoginStatus, which reads the login flag from the same AppPrefs file.
        authToken = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("xcc-auth", "")

        val pInfo = packageManager.getPackageInfo(packageName, 0)
        appVersion = pInfo.versionName

        val androidId = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )

        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Joins the three values with "|", for example "id|maker|model".
        val hardwareString = "$androidId|$manufacturer|$model"

        val bytes = MessageDigest.getInstance("SHA-256")
            .digest(hardwareString.toByteArray())
        // Each byte becomes two lowercase hex digits, negative bytes included, so the text is 64
        // characters long.
        bytes.joinToString("") { "%02x".format(it) }

        loadingDialog = LoadingDialog(this)
        val animationView = findViewById<LottieAnimationView>(R.id.animationView)

        // The observers are registered before the animation starts, so the replies to state
        // requests made during the hand-off reach them.
        observeViewModel()

        animationView.addAnimatorListener(object : android.animation.Animator.AnimatorListener {
            override fun onAnimationStart(animation: android.animation.Animator) {}
            override fun onAnimationEnd(animation: android.animation.Animator) {}
            override fun onAnimationCancel(animation: android.animation.Animator) {}
            // The check runs on the first repeat, not at the end, and pausing holds the current
            // frame so no further repeat fires while a dialog is up or the launch goes on.
            override fun onAnimationRepeat(animation: android.animation.Animator) {
                animationView.pauseAnimation()

                if (isRootedDevice()) {
                    val errorMessage = "If your Device is rooted, cancel it and try again."
                    val messageTitle = resources.getString(R.string.error)

                    val dialog = AttemptsDialog()
                    // Every dialog in this activity passes the same fixed attemptsLeft of 4 and
                    // currentAttempt of 1.
                    val arguments = bundleOf("attemptsLeft" to 4, "message" to errorMessage)
                    arguments.putString("messageTitle", messageTitle)
                    arguments.putInt("currentAttempt", 1)
                    dialog.arguments = arguments
                    // On a rooted device, retrying only closes the activity; the launch never
                    // continues.
                    dialog.onRetryClick = {
                        finish()
                    }
                    dialog.show(supportFragmentManager, "OtpErrorDialog")
                } else {
                    // Passes the same Animator to the listener's onAnimationEnd to carry on the
                    // launch.
                    RootCheckAnimationListener(this@SplashActivity).onAnimationEnd(animation)
                }
            }
        })

        animationView.playAnimation()
    }

    private fun observeViewModel() {

        viewModel.updateErrorMessageResponse.observe(this) { defaults ->
            // The failed module is reported: its state is asked for again.
            if (defaults !is ApiDefaults) viewModel.getState(authToken)
        }

        viewModel.updateCustomerWorkFlowResponse.observe(this) { defaults ->
        }

        stateObserver = Observer { defaults ->
            if (defaults is SuccessResult) {
                loadingDialog.dismiss()
                // The cast assumes a success on this stream always carries a
                // CustomerStateResponse; any other type throws ClassCastException.
                val customerStatus = (defaults.data as CustomerStateResponse).response
                val atrWorkflowModuleStatus = customerStatus?.data?.atrWorkflowModuleStatus
                // A missing module name becomes "Unknown". That leads to the rejection screen
                // under TERMINATED and to the unhandled-step snackbar under WAITING_FOR_INPUT.
                val customerStatusModule = customerStatus?.data?.module?.name ?: "Unknown"
                // Only "ALLOWED" is routed by state, and "ATTR_SERVER_INTERRUPTED" opens the
                // technical-issue screen. Any other status, or null, leaves the splash open with
                // the loading dialog already dismissed.
                if (atrWorkflowModuleStatus == "ALLOWED") {

                    // A state not listed here, or a null state, takes no action.
                    when (customerStatus?.data?.state) {
                        "TERMINATED" -> {
                            loadingDialog.dismiss()
                            when (customerStatusModule) {
                                "MARKED_FOR_CLOSURE" -> {
                                    startActivity(
                                        Intent(
                                            this,
                                            ActivityMarkForClosure::class.java
                                        )
                                    )
                                    finish()
                                }

                                "ACTIVE" -> {
                                    startActivity(Intent(this, ActivityRepayment::class.java))
                                    finish()
                                }

                                "CLOSED" -> {
                                    val message = resources.getString(R.string.your_loan_has_been_successfully_closed_thank_you_for_using_our_service)
                                    val messageTitle = resources.getString(R.string.loan_closed_successfully)

                                    val dialog = OtpSuccessDialog()
                                    val arguments = bundleOf("attemptsLeft" to 4, "message" to message)
                                    arguments.putString("messageTitle", messageTitle)
                                    arguments.putInt("currentAttempt", 1)
                                    dialog.arguments = arguments
                                    dialog.onRetryClick = {
                                        finish()
                                    }
                                    dialog.show(supportFragmentManager, "OtpSuccessDialog")
                                }

                                else -> {
                                    startActivity(
                                        Intent(
                                            this,
                                            ActivityLoanRejection::class.java
                                        )
                                    )
                                    finish()
                                }
                            }
                        }

                        "WAITING_FOR_INPUT" -> {
                            loadingDialog.dismiss()

                            // Stays true for the modules fully handled in this when. Only the four
                            // modules listed near its end set it to false, and the second when
                            // below routes them with their module data as JSON.
                            var shouldReturn = true
                            when (customerStatusModule) {

                                "init-okyc" -> {
                                    val captchaImage = customerStatus?.data?.module?.data?.captcha?.image
                                    navigateToLoanStep("init-okyc", captchaImage)
                                }

                                "authenticate-okyc" -> {
                                    navigateToLoanStep("authenticate-okyc", null)
                                }

                                "fetch-pan" -> {
                                    // The literal "invalid" is sent as this step's data rather
                                    // than anything taken from the reply.
                                    navigateToLoanStep("fetch-pan", "invalid")
                                }

                                "personal-details" -> {
                                    navigateToLoanStep("personal-details", null)
                                }

                                "selfie" -> {
                                    val selfiePhoto =
                                        customerStatus?.data?.module?.data?.photo
                                    navigateToLoanStep("selfie", selfiePhoto)
                                }

                                "external-fund-transfer" -> {
                                    val intent = Intent(this, ActivityFinalDisbursal::class.java)
                                    intent.putExtra("loan_status", "process")
                                    startActivity(intent)
                                    finish()
                                }

                                "digilocker-redirect" -> {
                                    navigateToLoanStep(
                                        "digilocker-redirect",
                                        customerStatus?.data?.module?.data?.redirectUrl
                                    )
                                }

                                "capture-bank-details" -> {
                                    val bankAccounts =
                                        (defaults.data as CustomerStateResponse).response?.data?.module?.data?.bankAccounts
                                    // A null or empty list opens the bank-details entry screen.
                                    // Otherwise the accounts are stored in SavedBankAccounts for
                                    // ActivityBankList to read.
                                    if (!bankAccounts.isNullOrEmpty()) {
                                        SavedBankAccounts.accounts = bankAccounts
                                        val intent = Intent(
                                            this,
                                            ActivityBankList::class.java
                                        )
                                        startActivity(intent)
                                    } else {
                                        val intent = Intent(
                                            this,
                                            ActivityBankAccountDetails::class.java
                                        )
                                        startActivity(intent)
                                    }
                                    finish()
                                }

                                "create-customer" -> {
                                    startActivity(Intent(this, ActivityWelcome::class.java))
                                    finish()
                                }

                                "external-bre0" -> {
                                        startActivity(
                                            Intent(
                                                this,
                                                PermissionActivity::class.java
                                            )
                                        )
                                    finish()
                                }

                                // These steps hand the module data on below
                                "loan-offer-display", "confirm-pan", "documents-upload","aadhaar-details-display" -> shouldReturn = false

                                else -> {
                                    val unhandledMessage = "Unhandled Step: $customerStatusModule"
                                    // The activity stays open on the splash after the snackbar.
                                    MessageSnackbar.make(binding.root, unhandledMessage).show()
                                }
                            }

                            if (!shouldReturn) {
                                // Gson writes a null module data object as the text "null", so the
                                // data extra is still sent in that case.
                                val flowDataJson = Gson().toJson(customerStatus?.data?.module?.data)
                                when (customerStatusModule) {
                                    "loan-offer-display" -> {
                                        val intent = Intent(this,ActivityLoanSelecter::class.java)
                                            .putExtra("data", flowDataJson)
                                        startActivity(intent)
                                        finish()
                                    }

                                    "documents-upload" -> {
                                        val intent = Intent(this,LoanAggrementActivity::class.java)
                                            .putExtra("data", flowDataJson)
                                        startActivity(intent)
                                        finish()
                                    }

                                    else -> {
                                        // Reached by "confirm-pan" and "aadhaar-details-display",
                                        // which open LoanStepsActivity with the JSON.
                                        navigateToLoanStep(customerStatusModule, flowDataJson)
                                    }
                                }
                            }
                        }

                        "PROCESSING" -> {
                            // The first PROCESSING reply schedules a poll after 5000 ms, and later
                            // ones are ignored while it waits. The runnable clears the flag, so
                            // the next PROCESSING reply schedules another, giving a five-second
                            // loop until the state changes. The loading dialog is left showing
                            // meanwhile.
                            if (!isPollScheduled) {
                                val runnable = PollRunnable()
                                handler.postDelayed(runnable, 5000)
                                isPollScheduled = true
                            }
                        }

                        "WAITING_FOR_ERROR_RECOVERY" -> {
                            loadingDialog.dismiss()
                            // A missing error message, or any exception while reading it, falls
                            // back to a fixed text.
                            try {
                                // A missing message falls back to the something_went_wrong string.
                                errorMessage =
                                    (defaults.data as CustomerStateResponse).response?.data?.module?.error?.message
                                        ?: resources.getString(R.string.something_went_wrong)
                            } catch (e: Exception) {
                                errorMessage = "something went wrong"
                            }
                            val dialog = AttemptsDialog()
                            val arguments = bundleOf("attemptsLeft" to 4, "message" to errorMessage.toString())
                            arguments.putString("messageTitle", resources.getString(R.string.error))
                            arguments.putInt("currentAttempt", 1)
                            dialog.arguments = arguments
                            // The retry behaviour depends on the failed module; see
                            // ErrorRetryAction.
                            dialog.onRetryClick = ErrorRetryAction(customerStatusModule)
                            dialog.show(supportFragmentManager, "OtpErrorDialog")
                        }
                    }

                } else if (atrWorkflowModuleStatus == "ATTR_SERVER_INTERRUPTED") {
                    // The splash is not finished, so going back returns to it.
                    startActivity(Intent(this, ActivityTechnicalIssue::class.java))
                }

            } else if (defaults is ErrorResult) {
                loadingDialog.dismiss()
                val dialog = AttemptsDialog()
                // The error body's toString() is shown as the message, so it is whatever text that
                // object produces.
                val arguments = bundleOf("attemptsLeft" to 4, "message" to defaults.errorBody.toString())
                arguments.putString("messageTitle", resources.getString(R.string.error))
                arguments.putInt("currentAttempt", 1)
                dialog.arguments = arguments
                // Retrying after a request error only closes the dialog; no new request is made.
                dialog.onRetryClick = {}
                dialog.show(supportFragmentManager, "OtpErrorDialog")
            }
        }

        // stateObserver is set just above, so it is initialized before any reply can arrive.
        viewModel.getStateResponse.observe(this, stateObserver)
        viewModel.updateAppResponse.observe(this, ObserverAdapter(3, SplashResultHandler(this, 3)))
    }

    /**
     * Compares dotted versions part by part and returns the difference of the first unequal parts,
     * so only the sign is meaningful. Non-numeric parts count as 0, and missing trailing parts
     * count as 0. For example, "1.2.10" against "1.2.9" gives 10 - 9 = 1, "1.2" against "1.2.0"
     * gives 0, and "1.a" against "1.0" gives 0.
     */
    fun compareVersions(v1: String, v2: String): Int {
        val v1Parts = v1.split(".").map { it.toIntOrNull() ?: 0 }
        val v2Parts = v2.split(".").map { it.toIntOrNull() ?: 0 }

        for (i in 0 until maxOf(v1Parts.size, v2Parts.size)) {
            val part1 = v1Parts.getOrNull(i) ?: 0
            val part2 = v2Parts.getOrNull(i) ?: 0
            if (part1 != part2) return part1 - part2
        }
        return 0
    }

    /**
     * A user marked logged in gets the loading dialog and a state request, whose reply goes to
     * stateObserver. Anyone else goes to mobile-number entry and the splash closes.
     */
    fun checkLoginStatus() {
        val prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        val isLoggedIn = prefs.getBoolean("user_logged_in", false)

        if (isLoggedIn) {
            loadingDialog.show()
            viewModel.getState(authToken)
        } else {
            startActivity(Intent(this, MobileNumberActivity::class.java))
            finish()
        }
    }

    /** The launch goes on past the optional update: the login check. */
    fun continueLaunch() = checkLoginStatus()

    /**
     * Builds a new RootCheckAnimationListener just to ask isRooted().
     */
    private fun isRootedDevice(): Boolean = RootCheckAnimationListener(this).isRooted()

    /**
     * Every step opened this way goes to LoanStepsActivity with the step name as the redirection
     * extra. A null data value leaves the data extra out, and the splash always closes.
     */
    private fun navigateToLoanStep(redirection: String, data: String?) {
        val intent = Intent(this, LoanStepsActivity::class.java)
        intent.putExtra("redirection", redirection)
        data?.let {
            intent.putExtra("data", it)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Requests the state again, then clears the flag so the next PROCESSING reply can schedule
     * another poll.
     */
    inner class PollRunnable : Runnable {
        override fun run() {
            viewModel.getState(authToken)
            isPollScheduled = false
        }
    }

    /**
     * Chooses what retrying from the recovery dialog does. The two loan-limit steps reopen in
     * LoanStepsActivity, documents-upload closes the splash, and every other module reports its
     * error, whose reply's observer requests the state again.
     */
    inner class ErrorRetryAction(private val customerStatusModule: String) : () -> Unit {
        override fun invoke() {
            when (customerStatusModule) {
                "loan-limit-likelihood" -> {
                    navigateToLoanStep("loan-limit-likelihood", null)
                }

                "loan-offer-negotiation" -> {
                    navigateToLoanStep("loan-offer-negotiation", null)
                }

                "documents-upload" -> {
                    finish()
                }

                else -> {
                    // The reply's observer, registered in observeViewModel, calls getState unless
                    // the reply is an ApiDefaults.
                    viewModel.updateErrorMessage(authToken, customerStatusModule)
                }
            }
        }
    }

    /**
     * stateObserver is lateinit, so handleState throws if it is called before onCreate has run
     * observeViewModel.
     */
    companion object {
        private const val DEFAULT_INDEX = 0

        /** Routes a customer-state reply as the splash's own state observer does. */
        fun handleState(activity: SplashActivity, result: ApiResult) = activity.stateObserver.onChanged(result)
    }
}
