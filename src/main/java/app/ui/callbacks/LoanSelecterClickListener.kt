/*
 * Handles clicks on the loan selecter screen, where kind picks one of three actions: toggling the
 * consent checkbox, requesting the KFA document, or requesting the sanction letter. Both document
 * actions build a loan summary request from the activity. They send it with the auth token through
 * the activity's view model after showing the loading dialog. The checkbox toggle reads and then
 * flips the activity's consentChecked flag, so the view and the flag must stay in step.
 */
package app.ui.callbacks

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import com.belvalix.R
import com.belvalix.ui.ActivityLoanSelecter

class LoanSelecterClickListener(
    val activity: ActivityLoanSelecter,
    val kind: Int,
) : View.OnClickListener {
    /** Toggles the consent checkbox, showing or hiding the details and moving the checkbox to match. */
    private fun showLoanSelecterConsentCheckbox() {
        val binding = activity.binding
        val layoutParams = (binding.checkboxButton as ImageButton).layoutParams as ViewGroup.MarginLayoutParams

        if (activity.consentChecked) {
            (binding.detailsLayout as LinearLayout).visibility = View.GONE
            (binding.checkboxButton as ImageButton).setImageResource(R.drawable.square)
            // The 55 is scaled by screen density into pixels, so at density 2.0 the top margin
            // becomes 110 px.
            val newMargin = (55 * activity.resources.displayMetrics.density).toInt()
            layoutParams.topMargin = newMargin
        } else {
            (binding.detailsLayout as LinearLayout).visibility = View.VISIBLE
            (binding.checkboxButton as ImageButton).setImageResource(R.drawable.square_mark)
            // The expanded state pushes the checkbox further down, for example 175 × 3.0 = 525 px
            // at density 3.0.
            val newMargin = (175 * activity.resources.displayMetrics.density).toInt()
            layoutParams.topMargin = newMargin
        }
        (binding.checkboxButton as ImageButton).layoutParams = layoutParams

        // The flag flips only after the layout is updated, so the branch above always acts on the
        // state from before this click.
        activity.consentChecked = !activity.consentChecked
    }

    private fun invokeLoanSelecterKfaClickHandler() {
        val request = activity.buildLoanSummaryRequest()
        val token = activity.authToken
        // If the request cannot be built or no token is set, nothing is sent and no loading dialog
        // appears, so the click is ignored.
        if (request != null && token != null) {
            activity.loadingDialog.showLoading()
            activity.viewModel.initiateKFA(token, request)
        }
    }

    private fun showLoanSelecterSanctionLetterClickHandler() {
        val loanSummaryRequest = activity.buildLoanSummaryRequest()
        val token = activity.authToken
        if (loanSummaryRequest != null && token != null) {
            activity.loadingDialog.showLoading()
            activity.viewModel.initiateSansionLetter(token, loanSummaryRequest)
        }
    }


    /**
     * Any kind other than 0 or 1, including negatives, falls through to the sanction-letter
     * request.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> showLoanSelecterConsentCheckbox()
            1 -> invokeLoanSelecterKfaClickHandler()
            else -> showLoanSelecterSanctionLetterClickHandler()
        }
    }
}
