/*
 * Gives a SelfieFragment a no-argument callback: indices 0, 1 and 2 each ask the hosting
 * LoanStepsActivity to show fragment 4 and return Unit, while any other index returns the fragment
 * itself.
 */
package app.kyc

import com.belvalix.ui.LoanStepsActivity

class LoanStepNavigationLambda(
    target: SelfieFragment,
    private var targetIndex: Int
) : () -> Any? {
    private var targetRef: SelfieFragment = target

    override fun invoke(): Any? {
        return when (targetIndex) {
            0 -> {
                (targetRef.activity as? LoanStepsActivity)?.showFragment(4)
                Unit
            }
            1 -> {
                (targetRef.activity as? LoanStepsActivity)?.showFragment(4)
                Unit
            }
            2 -> {
                (targetRef.activity as? LoanStepsActivity)?.showFragment(4)
                Unit
            }
            else -> targetRef
        }
    }
}
