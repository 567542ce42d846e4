/*
 * Fills loan-step progress bars to 100 when run, with kind choosing how many bars. Kinds 0 to 3
 * and any unknown kind fill only the first bar, kind 4 fills the first two and kind 5 fills the
 * first three. Bars are never reset here, so earlier fills stay in place.
 */
package app.ui.callbacks

import com.belvalix.ui.LoanStepsActivity

class LoanStepsProgressRunnable(
    val activity: LoanStepsActivity,
    val kind: Int,
) : Runnable {
    private fun updateLoanStepsProgressBar_step1Sequence() {
        activity.progressBars[0].progress = 100
    }

    private fun updateLoanStepsProgressBar_step1Sequence2() {
        activity.progressBars[0].progress = 100
    }

    private fun updateLoanStepsProgressBar_step1Sequence3() {
        activity.progressBars[0].progress = 100
    }

    private fun updateLoanStepsProgressBar_step2Sequence1() {
        activity.progressBars[0].progress = 100
        activity.progressBars[1].progress = 100
    }

    /**
     * This needs progressBars to hold at least three entries, or the indexing throws.
     */
    private fun updateLoanStepsProgressBar_step3Sequence1() {
        activity.progressBars[0].progress = 100
        activity.progressBars[1].progress = 100
        activity.progressBars[2].progress = 100
    }

    private fun updateLoanStepsProgressBar_step1IntermediateSequence2() {
        activity.progressBars[0].progress = 100
    }


    /**
     * Kinds 0 to 3 and the else branch all end in the same single-bar fill, so only 4 and 5 change
     * the outcome.
     */
    override fun run() {
        when (kind) {
            0 -> updateLoanStepsProgressBar_step1Sequence()
            1 -> updateLoanStepsProgressBar_step1Sequence2()
            2 -> updateLoanStepsProgressBar_step1Sequence3()
            3 -> updateLoanStepsProgressBar_step1IntermediateSequence2()
            4 -> updateLoanStepsProgressBar_step2Sequence1()
            5 -> updateLoanStepsProgressBar_step3Sequence1()
            else -> updateLoanStepsProgressBar_step1Sequence()
        }
    }
}
