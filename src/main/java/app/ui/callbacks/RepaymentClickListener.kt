/*
 * Handles taps on the repayment screen, choosing its behaviour by variant. Variant 0 opens the
 * repayment summary with the loan model passed as the "loan_data" extra, or shows a toast when no
 * model is loaded. Any other variant shows a retry dialog when the EMI is not created and no
 * pre-closure amount exists. Otherwise it disables the action button, shows the loading dialog and
 * requests the pay-in response.
 */
package app.ui.callbacks

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.core.AttemptsDialog
import com.belvalix.R
import com.belvalix.ui.ActivityRepayment
import com.belvalix.ui.ActivityRepaymentSummary

class RepaymentClickListener(
    private val activity: ActivityRepayment,
    private val variant: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (variant) {
            0 -> {
                val repayment = activity.loanRepaymentModel
                if (repayment != null) {
                    val intent = Intent(activity, ActivityRepaymentSummary::class.java)
                    intent.putExtra("loan_data", repayment)
                    activity.startActivity(intent)
                } else {
                    Toast.makeText(activity, "Loan data not available", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                val loanRepaymentModel = activity.loanRepaymentModel
                // EMI not created yet and no pre-closure amount: show the retry dialog instead of paying
                if (loanRepaymentModel?.loanDetails?.isEmiDueCreated == false && 
                    (loanRepaymentModel != null && loanRepaymentModel.loanDetails?.preClosureAmount == null)) {
                    // Keeps the button enabled, unlike the pay-in path, which disables it.
                    activity.binding.actionButton.isEnabled = true
                    val retryMessage = activity.resources.getString(R.string.emi_not_created_try_again)
                    val messageTitle = activity.resources.getString(R.string.pay_emi)
                    val attemptsDialog = AttemptsDialog()
                    val bundle = Bundle()
                    bundle.putInt("attemptsLeft", 4)
                    bundle.putString("message", retryMessage)
                    bundle.putString("messageTitle", messageTitle)
                    bundle.putInt("currentAttempt", 1)
                    attemptsDialog.setArguments(bundle)
                    attemptsDialog.onConfirm = NoOpUnitLambda.NOOP_5
                    attemptsDialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                } else {
                    // Disabling the button blocks further taps while the request runs.
                    activity.binding.actionButton.isEnabled = false
                    activity.loadingDialog.show()
                    activity.viewModel.getPayInResponse(activity.authToken)
                }
            }
        }
    }
}
