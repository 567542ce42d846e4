/*
 * Runs a multi-step verification flow inside one activity. On launch it reads the "redirection"
 * extra, places the matching fragment into R.id.container, and sets a step label and progress
 * bars. The public methods showFragment, setBackButtonVisible and setStatusMessage let other code
 * move the screen along. The back button calls the view model, and the results of those calls pass
 * through handleState. handleState reads a CustomerStateResponse and then does one of three
 * things: swaps the fragment, starts another activity and finishes, or, while the server reports
 * PROCESSING, schedules another getState call tracked in pendingJob. The binding and loadingDialog
 * are created in onCreate and must exist before any of these calls.
 */
package com.belvalix.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import app.state.SavedBankAccounts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import api.ApiResult
import api.ErrorResult
import api.ApiDefaults as Loading
import api.SuccessResult

import app.core.ErrorReporter

import databinding.ActivityLoanStepsBinding

import dialogs.LoadingDialog

import app.kyc.AadharInitiateFragment
import app.kyc.AadhaarConsentFragment
import app.kyc.AadhaarOtpFragment
import app.kyc.DigiLockerFragment
import app.kyc.PanVerificationFragment
import app.kyc.PersonalDetailsFragment
import app.kyc.SelfieFragment
import app.kyc.ObserverAdapter
import app.ui.callbacks.LoanStepsResultHandler

import com.belvalix.BuildConfig
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.KYCData
import com.belvalix.viewmodel.LoanStepViewModel
import com.google.gson.Gson

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hilt entry point. The generated Hilt_LoanStepsActivity base class performs injection, which the
 * viewModels() delegate below relies on to build LoanStepViewModel.
 */
@AndroidEntryPoint
class LoanStepsActivity : Hilt_LoanStepsActivity() {

    /**
     * Copied from the "redirection" intent extra in onCreate. It is forwarded to most fragments
     * under the "redirection" key, so every fragment shown later sees the value the activity was
     * launched with.
     */
    private var redirection: String? = null
    /**
     * Set by setBackButtonVisible. onClickFragmentBack acts only when it is "pan" or "aadhaar".
     */
    private var backTarget: String? = null
    /**
     * Read from shared preferences in onCreate. It is passed to every view model request this
     * activity makes.
     */
    var authToken: String? = null
    lateinit var loadingDialog: LoadingDialog
    /**
     * Holds the single delayed getState poll started from the PROCESSING branch of handleState. It
     * is cancelled and set to null on success routes, on TERMINATED and in onDestroy, so at most
     * one poll is pending at a time.
     */
    private var pendingJob: Job? = null
    /**
     * One-based step shown in the label as "currentStep/totalSteps Steps". updateProgressBars uses
     * it to decide how many bars to fill.
     */
    private var currentStep = 1
    private val totalSteps = 4
    private lateinit var binding: ActivityLoanStepsBinding
    /**
     * Holds the four step bars at indices 0 to 3, assigned in onCreate after the observers are
     * registered. updateProgressBars writes only indices 0 to 2.
     */
    lateinit var progressBars: Array<ProgressBar>
    /**
     * Scoped to this activity by the viewModels() delegate, so the same instance survives
     * configuration changes and is shared by all observers below.
     */
    val loanStepViewModel: LoanStepViewModel by viewModels()

    /**
     * Shows the fragment for steps 2, 3 or 4. The label is updated immediately and the bars 300 ms
     * later. Any other step returns after updating currentStep and the label, with no fragment
     * change. For step 2, the redirection parameter only chooses between AadharInitiateFragment
     * ("init-okyc") and DigiLockerFragment. The bundle always carries the activity's own
     * redirection field, so the two values can differ.
     */
    fun showFragment(
        step: Int,
        captchaBase64: String? = null,
        redirection: String? = null
    ) {
        currentStep = step
        updateStepLabel()

        val fragment: Fragment = when (step) {
            2 -> {
                if (redirection == "init-okyc") {
                    AadharInitiateFragment().apply {
                        arguments = Bundle().apply {
                            putString("captcha_base64", captchaBase64)
                            putString(
                                "redirection",
                                this@LoanStepsActivity.redirection
                            )
                        }
                    }
                } else {
                    DigiLockerFragment().apply {
                        arguments =
                            Bundle().apply {
                                putString(
                                    "captcha_base64",
                                    captchaBase64
                                )
                                putString(
                                    "redirection",
                                    this@LoanStepsActivity.redirection
                                )
                            }
                    }
                }
            }

            3 -> SelfieFragment().apply {
                arguments = Bundle().apply {
                    putString("captcha_base64", captchaBase64)
                    putString("redirection", this@LoanStepsActivity.redirection)
                }
            }

            4 -> PersonalDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString("redirection", this@LoanStepsActivity.redirection)
                }
            }

            else -> return // invalid step
        }

        // The bar update is posted to the main looper 300 ms after the call, so it runs after this
        // method has committed the replace.
        Handler(Looper.getMainLooper()).postDelayed({
            updateProgressBars(step)
        }, 300)

        // The replace is not added to the back stack, so each call swaps the fragment in place.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }


    /**
     * Shows or hides the back button. strBack is stored in backTarget in both branches, so hiding
     * the button still changes what a later onClickFragmentBack would do.
     */
    fun setBackButtonVisible(strBack: String, visible: Boolean) {
        if (visible) {
            backTarget = strBack
            binding.btnBack.visibility = View.VISIBLE
        } else {
            backTarget = strBack
            binding.btnBack.visibility = View.GONE
        }
    }

    /**
     * Fills the bars for the steps before the given one. For example, step 3 sets bars 0 and 1 to
     * 100. Step 1 or any other value leaves every bar as it is. No bar is ever reset, so moving to
     * a lower step keeps earlier fills.
     */
    fun updateProgressBars(step: Int) {
        when (step) {
            2 -> {
                progressBars[0].progress = 100
            }

            3 -> {
                progressBars[0].progress = 100
                progressBars[1].progress = 100
            }

            4 -> {
                progressBars[0].progress = 100
                progressBars[1].progress = 100
                progressBars[2].progress = 100
            }
        }
    }

    /**
     * With currentStep = 2 and totalSteps = 4 the label reads "2/4 Steps".
     */
    private fun updateStepLabel() {
        binding.tvStep.text = "$currentStep/$totalSteps Steps"
    }

    fun setStatusMessage(message: String) {
        binding.tvStatus.text = message
    }

    /**
     * The two checks are independent, so any backTarget other than "pan" or "aadhaar", including
     * null, makes the click do nothing. The responses arrive through the updateBackFrom observers
     * registered in onCreate.
     */
    fun onClickFragmentBack(view: View) {
        if (backTarget == "pan") {
            loanStepViewModel.updateBackFromPan(authToken)
        }

        if (backTarget == "aadhaar") {
            loanStepViewModel.updateBackFromAadhaar(authToken)
        }
    }

    companion object {
        /**
         * Constant zero step index.
         */
        const val defaultStepIndex = 0

        /**
         * Routes the screen from one API result. It is a companion function that takes the
         * activity explicitly, so it can reach private members such as pendingJob, redirection and
         * updateStepLabel. A SuccessResult must carry a CustomerStateResponse, because the cast
         * below is unchecked. Routing happens only when atrWorkflowModuleStatus is "ALLOWED".
         * "ATTR_SERVER_INTERRUPTED" opens the technical issue screen without finishing. Any other
         * status, or any state outside the three handled ones, only dismisses the dialog.
         */
        fun handleState(
            activity: LoanStepsActivity,
            result: ApiResult
        ) {
            when (result) {


                is Loading -> {
                    activity.loadingDialog.show()
                }

                is SuccessResult -> {
                    activity.loadingDialog.dismiss()

                    // A result has arrived, so any queued poll is dropped before routing. The
                    // PROCESSING branch below can then start a fresh one.
                    activity.pendingJob?.cancel()
                    activity.pendingJob = null

                    val state = result.data as CustomerStateResponse
                    val atrWorkflowModuleStatus =
                        state.response?.data?.atrWorkflowModuleStatus
                    // A missing module name becomes "Unknown". Unless a branch expects that value,
                    // it reaches the else toast as "Unhandled Step: Unknown".
                    val moduleName =
                        state.response?.data?.module?.name ?: "Unknown"

                    if (atrWorkflowModuleStatus == "ALLOWED") {
                        when (state.response?.data?.state) {
                            "WAITING_FOR_INPUT" -> {
                                activity.loadingDialog.dismiss()

                                activity.pendingJob?.cancel()
                                activity.pendingJob = null

                                // Each module name selects one outcome. Two branches replace the
                                // fragment in this activity. The others start a new activity and
                                // finish this one.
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
                                        // Despite the variable name, this is an Intent for the
                                        // disbursal screen, marked with loan_status "process".
                                        val fragment = Intent(
                                            activity,
                                            ActivityFinalDisbursal::class.java
                                        )
                                        fragment.putExtra("loan_status", "process")
                                        activity.startActivity(fragment)
                                        activity.finish()
                                    }

                                    "init-okyc" -> {
                                        // Resets to step 1, because the initiate screen is the
                                        // first step. The captcha image is taken from
                                        // module.data.captcha.image in the response and may be
                                        // null.
                                        activity.currentStep = 1
                                        activity.updateStepLabel()

                                        val initiateFragment = AadharInitiateFragment().apply {
                                            arguments = Bundle().apply {
                                                putString("redirection", activity.redirection)
                                                putString(
                                                    "captcha_base64",
                                                    state.response?.data?.module?.data?.captcha?.image
                                                )
                                            }

                                        }

                                        activity.supportFragmentManager.beginTransaction()
                                            .replace(
                                                R.id.container,
                                                initiateFragment
                                            )
                                            .commit()

                                        // As in showFragment, the bars are updated 300 ms later
                                        // from currentStep. At step 1 this changes no bar.
                                        Handler(Looper.getMainLooper()).postDelayed({
                                            activity.updateProgressBars(activity.currentStep)
                                        }, 300)
                                    }

                                    // these steps all continue with the bank account screens
                                    "capture-bank-details",
                                    "loan-offer-display",
                                    "confirm-pan",
                                    "aadhaar-details-display" -> {
                                        // The bank accounts come from module.data in the response.
                                        // This activity is finished in both branches, after the
                                        // next screen is started.
                                        val bankList = state.response?.data?.module?.data?.bankAccounts
                                        if(bankList.isNullOrEmpty()){
                                            activity.startActivity(
                                                Intent(
                                                    activity,
                                                    ActivityBankAccountDetails::class.java
                                                )
                                            )
                                        }
                                        else{
                                            // A non-empty list is stored in SavedBankAccounts.accounts before
                                            // ActivityBankList starts. A null or empty list goes
                                            // to manual entry instead.
                                            SavedBankAccounts.accounts = bankList
                                            activity.startActivity(
                                                Intent(
                                                    activity,
                                                    ActivityBankList::class.java
                                                )
                                            )
                                        }
                                        activity.finish()
                                    }

                                    "fetch-pan" -> {
                                        val fragment =
                                            PanVerificationFragment()

                                        val fragmentManager =
                                            activity.supportFragmentManager

                                        val transaction =
                                            fragmentManager.beginTransaction()

                                        transaction.replace(
                                            R.id.container,
                                            fragment
                                        )

                                        // This branch, unlike the other fragment swaps in
                                        // handleState, adds the transaction to the back stack, and
                                        // it passes no arguments to PanVerificationFragment.
                                        transaction.addToBackStack(null)

                                        transaction.commit()
                                    }

                                    else -> {
                                        // Any module name not listed above leaves the current
                                        // screen in place and only shows this toast.
                                        Toast.makeText(
                                            activity,
                                            "Unhandled Step: $moduleName",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }

                            "PROCESSING" -> {
                                // yahi se new poll start hota hai
                                if (activity.pendingJob == null ||
                                    !activity.pendingJob!!.isActive
                                ) {
                                    // The coroutine runs in lifecycleScope, so it is cancelled
                                    // when the activity is destroyed. It waits 200 ms and then
                                    // asks the view model for the state again. The check above
                                    // skips launching while a previous poll is still active, so
                                    // repeated PROCESSING results do not stack requests.
                                    activity.pendingJob =
                                        activity.lifecycleScope.launch {
                                            delay(200)
                                            activity.loanStepViewModel.getState(activity.authToken)
                                        }
                                }
                            }

                            "TERMINATED" -> {
                                // TERMINATED ends the flow. The module name "ACTIVE" selects the
                                // repayment screen, and every other name, including "Unknown",
                                // selects the rejection screen.
                                activity.loadingDialog.dismiss()
                                activity.pendingJob?.cancel()
                                activity.pendingJob = null
                                if (moduleName == "ACTIVE") {
                                    activity.startActivity(
                                        Intent(
                                            activity,
                                            ActivityRepayment::class.java
                                        )
                                    )
                                } else {
                                    activity.startActivity(
                                        Intent(
                                            activity,
                                            ActivityLoanRejection::class.java
                                        )
                                    )
                                }
                                activity.finish()
                            }
                        }
                    } else if (atrWorkflowModuleStatus ==
                        "ATTR_SERVER_INTERRUPTED"
                    ) {
                        activity.startActivity(
                            Intent(
                                activity,
                                ActivityTechnicalIssue::class.java
                            )
                        )
                    }
                }

                is ErrorResult -> {
                    // Errors only dismiss the dialog. pendingJob is left untouched, so a running
                    // poll continues.
                    activity.loadingDialog.dismiss()
                }

                else -> Unit
            }
        }
    }

    /**
     * Builds the screen, reads the token, registers the observers, then chooses the first fragment
     * from the "redirection" extra. Most branches skip the fragment transaction when
     * savedInstanceState is non-null, because the fragment manager restores the existing fragment
     * on recreation, and adding it again would stack a second one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoanStepsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The label starts at step 1; the steps below that start later set it again.
        updateStepLabel()

        val sharedPref = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        // Returns an empty string when the key is absent, so authToken is not null after this
        // line.
        authToken = sharedPref.getString("xcc-auth", "")
        // Created before any observer is registered, so every callback that shows or dismisses it
        // finds it initialised.
        loadingDialog = LoadingDialog(this)

        // Results of the error-message update show the response message on success and
        // BuildConfig.Error on failure. Loading is ignored here and the dialog is not shown.
        loanStepViewModel.updateErrorMessageResponse.observe(this) { result ->
            when (result) {
                is SuccessResult -> {
                    loadingDialog.dismiss()
                    Toast.makeText(this, (result.data as CustomerStateResponse).responseMessage, Toast.LENGTH_LONG)
                        .show()
                }

                is ErrorResult -> {
                    loadingDialog.dismiss()
                    Toast.makeText(this, BuildConfig.Error, Toast.LENGTH_SHORT).show()
                }

                is Loading -> {
                }

                else -> Unit
            }
        }
        loanStepViewModel.updateBackFromPanResponse.observe(this) { result ->
            when (result) {
                is SuccessResult -> {
                    // The returned state routes the screen back to the earlier step.
                    handleState(this, result)
                    // The dialog is dismissed after handleState runs, so it is hidden even when
                    // handleState started another activity.
                    loadingDialog.dismiss()
                }

                is ErrorResult -> {
                    loadingDialog.dismiss()
                    Toast.makeText(this, BuildConfig.Error, Toast.LENGTH_SHORT).show()
                }

                is Loading -> {
                }

                else -> Unit
            }
        }
        // Mirrors the PAN back observer for the result of updateBackFromAadhaar.
        loanStepViewModel.updateBackFromAadhaarResponse.observe(this) { result ->
            when (result) {
                is SuccessResult -> {
                    handleState(this, result)
                    loadingDialog.dismiss()
                }

                is ErrorResult -> {
                    loadingDialog.dismiss()
                    Toast.makeText(this, BuildConfig.Error, Toast.LENGTH_SHORT).show()
                }

                is Loading -> {
                }

                else -> Unit
            }
        }

        // The state response goes through ObserverAdapter with the values 16 and 0 and a
        // LoanStepsResultHandler bound to this activity.
        loanStepViewModel.getStateResponse.observe(this, ObserverAdapter(16, LoanStepsResultHandler(this, 0)))

        progressBars = arrayOf(
            binding.progressStep1,
            binding.progressStep2,
            binding.progressStep3,
            binding.progressStep4
        )

        // Each recognised value below sets its own step and fragment. Null or an unrecognised
        // value falls to the final else, which opens PAN verification.
        redirection = intent.getStringExtra("redirection")
        // "confirm-pan" requires a JSON "data" extra. It is parsed into KYCData and serialised
        // again under "kyc_data". Without it the activity shows a toast and finishes. currentStep
        // stays at 1 and no bar is updated here.
        if(redirection =="confirm-pan")
        {
            val dataJson = intent.getStringExtra("data")
            if(dataJson !=null)
            {
                val kycData = Gson().fromJson(dataJson, KYCData::class.java)
                // Unlike the branches below, this one also skips parsing work only after parsing,
                // so recreation still pays for the Gson round trip.
                if (savedInstanceState == null) {
                    // PanDetails fragment create karein
                    val fragment = PanVerificationFragment()

                    val bundle = Bundle().apply {
                        putString(
                            "kyc_data",
                            Gson().toJson(kycData)
                        )
                        putString("redirection", this@LoanStepsActivity.redirection)
                    }
                    fragment.arguments = bundle

                    // Fragment ko container mein show karein
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .commit()
                }

            }
            else{
                Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
                finish()
            }

        }

        else if(redirection == "aadhaar-details-display") {
            // The consent screen counts as step 1. Unlike the other branches, its transaction is
            // added to the back stack, and the bar update is posted even when the fragment was
            // restored.
            currentStep = 1
            updateStepLabel()
            val dataJson = intent.getStringExtra("data")
            if(dataJson !=null)
            {
                val aadhaarData = Gson().fromJson(dataJson, KYCData::class.java)
                if (savedInstanceState == null) {
                    val fragment = AadhaarConsentFragment()

                    val bundle = Bundle().apply {
                        putString(
                            "kyc_data",
                            Gson().toJson(aadhaarData)
                        )
                    }
                    fragment.arguments = bundle

                    // Fragment ko container mein show karein
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit()
                }
                Handler(Looper.getMainLooper()).postDelayed({
                    updateProgressBars(currentStep)
                }, 300)
            }
            else{
                // Reports the missing data through ErrorReporter with two string resources, then
                // closes the screen the same way as the "confirm-pan" branch.
                ErrorReporter.captureMessage(getString(2131952086), getString(2131951897))
                Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
                finish()
            }
        }

        else if(redirection == "digilocker-redirect")
        {
            currentStep = 1
            updateStepLabel()
            val dataJson = intent.getStringExtra("data")
            // Here the raw "data" extra, possibly null, is passed as "captcha_base64". The
            // fragment is built even on recreation but is committed only on a fresh start.
            val fragment = DigiLockerFragment()

            val bundle = Bundle().apply {
                putString("redirection", this@LoanStepsActivity.redirection)
                putString("captcha_base64", dataJson)
            }
            fragment.arguments = bundle

            // Fragment ko container mein show karein
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit()
            }

            Handler(Looper.getMainLooper()).postDelayed({
                updateProgressBars(currentStep)
            }, 300)
        }
        else if(redirection == "init-okyc")
        {
            currentStep = 1
            updateStepLabel()
                // As in the DigiLocker branch, the "data" extra is forwarded unchanged as the
                // captcha string.
                val dataJson = intent.getStringExtra("data")
                    val initiateFragment = AadharInitiateFragment().apply {
                        arguments = Bundle().apply {
                            putString("redirection", this@LoanStepsActivity.redirection)
                            putString("captcha_base64", dataJson)
                        }
                    }

                    if (savedInstanceState == null) {
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.container,
                                initiateFragment
                            )
                            .commit()
                    }
            Handler(Looper.getMainLooper()).postDelayed({
                updateProgressBars(currentStep)
            }, 300)
        }

        else if(redirection == "authenticate-okyc")
        {
            currentStep = 1
            updateStepLabel()
            // The OTP screen receives only the redirection, with no data extra.
            val aadhaarFragment = AadhaarOtpFragment().apply {
                arguments = Bundle().apply {
                    putString("redirection", this@LoanStepsActivity.redirection)
                }
            }

            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, aadhaarFragment)
                    .commit()
            }

            Handler(Looper.getMainLooper()).postDelayed({
                updateProgressBars(currentStep)
            }, 300)
        }

        else if(redirection == "selfie")
        {
            // The selfie screen starts at step 2, so the delayed update fills bar 0. The "data"
            // extra travels as "captcha_base64".
            currentStep = 2
            updateStepLabel()
            val dataJson = intent.getStringExtra("data")
            val selfieFragment = SelfieFragment().apply {
                    arguments = Bundle().apply {
                        putString("redirection", this@LoanStepsActivity.redirection)
                        putString("captcha_base64", dataJson)
                    }
                }

                if (savedInstanceState == null) {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, selfieFragment)
                        .commit()
                }

            Handler(Looper.getMainLooper()).postDelayed({
                updateProgressBars(currentStep)
            }, 300)
        }

        else if(redirection == "personal-details")
        {
            // Personal details start at step 3, so the delayed update fills bars 0 and 1.
            currentStep = 3
            updateStepLabel()
            val personalFragment = PersonalDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString("redirection", this@LoanStepsActivity.redirection)
                }
            }

            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, personalFragment)
                    .commit()
            }

            Handler(Looper.getMainLooper()).postDelayed({
                updateProgressBars(currentStep)
            }, 300)
        }
        else{
            // Default route for a null or unmatched redirection. The fragment is added to the back
            // stack, and the label stays at step 1.
            if (savedInstanceState == null) {
                // PanDetails fragment create karein
                val fragment = PanVerificationFragment()

                val bundle = Bundle().apply {
                    putString(
                        "kyc_data",
                        "nothing"
                    )
                    putString("redirection", redirection)
                }
                fragment.arguments = bundle
                // the arguments are replaced, only the redirection is passed on
                fragment.arguments = Bundle().apply {
                    putString("redirection", redirection ?: "")
                }

                // Fragment ko container mein show karein
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null)
                    .commit()
            }

        }




        // The callback is enabled from construction and tied to this activity's lifecycle, so the
        // system back gesture is consumed here. Backward navigation goes through
        // onClickFragmentBack instead.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // back press is ignored on this screen
                }
            }
        )
    }


    /**
     * Cancels and clears any pending poll so no further getState is queued from this instance, and
     * dismisses the dialog if it is still showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        pendingJob?.cancel()
        pendingJob = null
        loadingDialog.dismiss()
    }


}
