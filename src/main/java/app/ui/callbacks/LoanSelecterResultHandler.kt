/*
 * Reacts to values emitted for the loan selecter screen, with kind choosing how the single
 * argument is cast and handled. Kind 0 stores a URL in the view model, and kind 1 opens a pending
 * URL in the browser and then resets it. Kinds 2 to 4 pass an API result to the activity's state
 * handling, and the remaining kinds unwrap a one-shot event holding a KFA or sanction-letter
 * result. Successful document results hide the loading dialog and open PdfActivity with the base64
 * content and a label string. Errors hide the dialog and show a toast.
 */
package app.ui.callbacks

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.ResultEvent
import com.belvalix.R
import com.belvalix.models.LoanDocumentResponse
import com.belvalix.ui.ActivityLoanSelecter
import com.belvalix.ui.PdfActivity
import kotlin.jvm.internal.Lambda

class LoanSelecterResultHandler(
    val activity: ActivityLoanSelecter,
    val kind: Int,
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    private fun openUrl(url: String) {
        activity.viewModel.setOpenUrl(url)
    }

    /** Opens a pending URL in the browser and clears it. */
    private fun render(url: String?) {
        // A null URL means nothing is pending, so no browser is launched. Resetting right after
        // the launch clears the value this branch reacts to.
        if (url != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(intent)
            activity.viewModel.resetUrl()
        }
    }

    private fun render(result: ApiResult) {
        activity.handleStateResponse(result)
    }

    private fun showKfaResult(result: ResultEvent<*>) {
        // A null content ends the handler early and leaves the loading dialog as it is. A non-null
        // content that is not an ApiResult throws ClassCastException.
        when (val apiResult = result.getContentIfNotHandled() as ApiResult? ?: return) {
            is SuccessResult -> {
                activity.loadingDialog.hideLoading()
                // The cast assumes every successful result here carries a LoanDocumentResponse.
                // Any other payload throws ClassCastException.
                val pdfData = apiResult.data as LoanDocumentResponse
                activity.startActivity(
                    Intent(activity, PdfActivity::class.java)
                        .putExtra(
                            "pdf_base64",
                            pdfData.content,
                        ).putExtra(
                            "letter",
                            activity.resources.getString(R.string.loan_summary_sanction_letter),
                        ),
                )
            }

            is ErrorResult -> {
                activity.loadingDialog.hideLoading()
                // The toast falls back to the literal "Error" when the server gives no
                // responseMessage.
                Toast.makeText(
                    activity,
                    apiResult.responseMessage ?: "Error",
                    Toast.LENGTH_SHORT,
                )
                    .show()
            }

            else -> Unit
        }
    }

    /**
     * This follows the same flow as the KFA handler; only the label string placed under "letter"
     * differs.
     */
    private fun showSanctionLetterResult(result: ResultEvent<*>) {
        when (val apiResult = result.getContentIfNotHandled() as ApiResult? ?: return) {
            is SuccessResult -> {
                activity.loadingDialog.hideLoading()
                val pdfData = apiResult.data as LoanDocumentResponse
                activity.startActivity(
                    Intent(activity, PdfActivity::class.java)
                        .putExtra(
                            "pdf_base64",
                            pdfData.content,
                        ).putExtra(
                            "letter",
                            activity.resources.getString(R.string.verify_pan_account_text),
                        ),
                )
            }

            is ErrorResult -> {
                activity.loadingDialog.hideLoading()
                Toast.makeText(
                    activity,
                    apiResult.responseMessage ?: "Error",
                    Toast.LENGTH_SHORT,
                )
                    .show()
            }

            else -> Unit
        }
    }

    /**
     * An argument of the wrong type for its kind throws ClassCastException. Kind 6 and above, as
     * well as negative kinds, all go to the sanction-letter handler.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> openUrl(p1 as String)
            1 -> render(p1 as String?)
            2, 3, 4 -> render(p1 as ApiResult)
            5 -> showKfaResult(p1 as ResultEvent<*>)
            else -> showSanctionLetterResult(p1 as ResultEvent<*>)
        }
    }
}
