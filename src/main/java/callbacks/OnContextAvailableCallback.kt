/*
 * Each kind from 0 to 20 casts the activity to one of twenty-one Hilt activity bases. A branch
 * runs its work only while that base's injected flag is false: it sets the flag, then casts the
 * generated component to the matching numbered injector. Any kind outside 0 to 20 throws
 * AssertionError, so a kind and its activity have to be paired when the callback is registered.
 */
package callbacks

import android.content.Context
import androidx.activity.contextaware.OnContextAvailableListener
import app.ui.callbacks.*
import com.belvalix.ui.*

/**
 * Injects a Hilt activity once, when its context becomes available. kind picks the activity's Hilt
 * base; its component must be that activity's injector, or the cast throws ClassCastException.
 */
class OnContextAvailableCallback(private val activity: Any, private val kind: Int) : OnContextAvailableListener {

    // The context argument is not read. The outcome depends only on the activity and kind given at
    // construction.
    override fun onContextAvailable(context: Context) {
        // The kind must match the activity's class. For example, kind 3 with an
        // ActivityLoanSelecter passes the first cast, but kind 3 with any other activity throws
        // ClassCastException before the flag is read.
        when (kind) {
            // The flag is set before the component cast. A second call for the same activity
            // therefore skips the branch and touches the component no more.
            0 -> (activity as Hilt_ActivityBankAccountDetails).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector1 } }
            1 -> (activity as Hilt_ActivityBankList).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector2 } }
            2 -> (activity as Hilt_ActivityFinalDisbursal).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector3 } }
            3 -> (activity as Hilt_ActivityLoanSelecter).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector4 } }
            4 -> (activity as Hilt_ActivityLoanSummary).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector5 } }
            5 -> (activity as Hilt_ActivityMarkForClosure).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector6 } }
            6 -> (activity as Hilt_ActivityPaymentFailure).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector7 } }
            7 -> (activity as Hilt_ActivityPaymentSuccess).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector8 } }
            8 -> (activity as Hilt_ActivityRepayment).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector9 } }
            9 -> (activity as Hilt_ActivityRepaymentSummary).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector10 } }
            10 -> (activity as Hilt_ActivityTechnicalIssue).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector11 } }
            11 -> (activity as Hilt_ActivityVerifyBank).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector12 } }
            12 -> (activity as Hilt_ActivityWelcome).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector13 } }
            13 -> (activity as Hilt_DashboardActivity).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector14 } }
            14 -> (activity as Hilt_DigilockerStatusActivity).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector15 } }
            15 -> (activity as Hilt_LoanAggrementActivity).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector16 } }
            16 -> (activity as Hilt_LoanStepsActivity).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector17 } }
            17 -> (activity as Hilt_MobileNumberActivity).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector18 } }
            18 -> (activity as Hilt_OTPActivity).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector19 } }
            19 -> (activity as Hilt_PermissionActivity).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector20 } }
            // Kind 20 is the last valid value. Negative kinds and kinds above 20 fall through to
            // the AssertionError branch.
            20 -> (activity as Hilt_SplashActivity).run { if (!injected) { injected = true; generatedComponent() as ActivityInjector21 } }
            else -> throw AssertionError(kind)
        }
    }
}
