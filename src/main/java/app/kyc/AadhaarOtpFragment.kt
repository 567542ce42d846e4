/*
 * Drives the Aadhaar OTP entry screen of the loan KYC step, with Hilt injection set up on attach.
 * onCreate reads the auth token and advertising id from shared preferences. onViewCreated wires
 * six one-digit fields, starts the resend countdown, and attaches OtpButtonClickListener for
 * resend (kind 0) and verify (kind 1). It also routes three view-model responses to
 * OnboardingStateHandler kinds 0 to 2. A Handler-posted PollRunnable is guarded by retryPosted,
 * and onDestroyView releases the binding, the pending retry, the progress dialog and the timer.
 */
package app.kyc

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import app.core.ProgressDialogFragment
import app.support.InputFieldWatcher
import app.support.PollRunnable
import app.timers.ResendCountdownTimer
import com.belvalix.R
import com.belvalix.ui.LoanStepsActivity
import com.belvalix.viewmodel.AadharOTPViewModel
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.Preconditions
import databinding.AadhaarOtpBinding

/**
 * binding is non-null only between onCreateView and onDestroyView, so every binding!! in this
 * class and its listeners must run inside that window.
 */
class AadhaarOtpFragment : Fragment(), GeneratedComponentManager<Any> {
    /**
     * Built once from the first non-null base context and then reused, so getContext and injection
     * share one wrapper.
     */
    private var componentContext: ContextWrapper? = null
    /**
     * When set, getContext still returns the wrapper after the base context is gone, instead of
     * null.
     */
    private var disableGetContextFix = false
    /**
     * Volatile, so the unlocked null check in generatedComponent sees a manager fully built by
     * another thread.
     */
    @Volatile
    private var componentManager: FragmentComponentManager? = null
    private val componentManagerLock = Object()
    /**
     * Shared by both onAttach overloads, so injection runs at most once per instance.
     */
    private var injected = false

    var binding: AadhaarOtpBinding? = null
    var authToken: String? = null
    val viewModel: AadharOTPViewModel by viewModels()
    var countDownTimer: CountDownTimer? = null
    /**
     * Matches the six digit fields; verify rejects any other joined length.
     */
    val otpLength = 6
    var retryRunnable: PollRunnable? = null
    /**
     * True from scheduleRetry until cancelRetry, so repeated schedule calls post at most one
     * runnable.
     */
    var retryPosted = false
    var googleAdId: String? = null
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * posted runnables run there.
     */
    val handler = Handler()

    override fun getContext(): Context? {
        // Returns null once detached unless the fix is disabled; otherwise it returns the cached
        // wrapper.
        if (super.getContext() == null && !disableGetContextFix) return null
        initializeComponentContext()
        return componentContext
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() =
        DefaultViewModelFactories.getFragmentFactory(
            this,
            super.defaultViewModelProviderFactory
        )

    private fun initializeComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    override fun generatedComponent(): Any {
        // Double-checked locking: the second check inside the lock stops two threads from each
        // creating a manager.
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    /** Looks up the injector from the component only once. */
    private fun injectIfNeeded() {
        if (!injected) {
            // The flag is set before the lookup, so a failed cast is not retried on a later
            // attach.
            injected = true
            generatedComponent() as AadhaarOtpInjector
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initializeComponentContext()
        injectIfNeeded()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapperActivity = componentContext
        // Rejects a second attach to a different activity than the one the cached wrapper was
        // built from.
        Preconditions.checkState(wrapperActivity == null || FragmentComponentManager.findActivity(wrapperActivity) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        initializeComponentContext()
        injectIfNeeded()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater =
            super.onGetLayoutInflater(savedInstanceState)
        // The inflater is cloned with a wrapper context so views inflated by this fragment resolve
        // through the fragment's component.
        return inflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(inflater, this)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key yields the supplied default rather than null, so authToken is null only
        // when the fragment has no activity.
        authToken = activity?.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)?.getString("xcc-auth", "")
        activity?.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)?.getString("customer_mobile_number", "")
        googleAdId = activity?.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)?.getString("google_advertising_id", "")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentBinding = AadhaarOtpBinding.inflate(inflater, container, false)
        binding = fragmentBinding
        return fragmentBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? LoanStepsActivity)?.updateProgressBars(2)
        (activity as? LoanStepsActivity)?.setStatusMessage(resources.getString(
            R.string.loan_step_kyc
        ))

        (activity as? LoanStepsActivity)?.setBackButtonVisible("aadhaar",true)
        // Order matters: each watcher gets its index into this list.
        val otpFields = listOf(
            binding!!.otpDigit1, binding!!.otpDigit2, binding!!.otpDigit3,
            binding!!.otpDigit4, binding!!.otpDigit5, binding!!.otpDigit6
        )

        otpFields.forEachIndexed { index, editText ->
            editText.addTextChangedListener(
                InputFieldWatcher(index, 1, otpFields, this)
            )
        }

        // Starting here disables resend until the timer allows it again.
        startResendCountdown()
        binding!!.resendOtpButton.setOnClickListener(OtpButtonClickListener(this, 0))
        binding!!.otpMessageText.text = resources.getString(R.string.enter_otp_message)
        binding!!.verifyOtpButton.setOnClickListener(OtpButtonClickListener(this, 1))

        // Observing with viewLifecycleOwner stops delivery at onDestroyView, before the binding is
        // cleared.
        viewModel.getStateResponse.observe(viewLifecycleOwner, androidx.lifecycle.Observer(OnboardingStateHandler(this, 0)))
        viewModel.updateErrorMessageResponse.observe(viewLifecycleOwner, androidx.lifecycle.Observer(OnboardingStateHandler(this, 1)))

        viewModel.initiateAadhaarOTPResponse.observe(viewLifecycleOwner, androidx.lifecycle.Observer(OnboardingStateHandler(this, 2)))
    }

    fun startResendCountdown() {
        binding!!.resendOtpButton.isEnabled = false
        // Cancelling the old timer first keeps only one countdown running when resend is pressed
        // again.
        countDownTimer?.cancel()
        countDownTimer = ResendCountdownTimer(this).start()
    }

    fun openOkycScreen(redirectionId: String?) {
        val intent = Intent(requireActivity(), LoanStepsActivity::class.java)
            .putExtra("redirection", "init-okyc")
        redirectionId?.let { intent.putExtra("data", it) }
        startActivity(intent)
        // Finishing the current activity keeps back navigation from returning to this OTP screen.
        requireActivity().finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Any later binding!! access, including from a timer or runnable still pending, would
        // throw.
        binding = null
        cancelRetry()
        (parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
        countDownTimer?.cancel()
    }

    fun scheduleRetry() {
        // A second call while a retry is posted does nothing.
        if (retryPosted) return
        retryPosted = true
        retryRunnable = PollRunnable(this)
        handler.post(retryRunnable!!)
    }

    fun cancelRetry() {
        // Only pending posts are removed; clearing retryPosted lets scheduleRetry post a fresh
        // runnable.
        retryRunnable?.let { handler.removeCallbacks(it) }
        retryPosted = false
    }
}
