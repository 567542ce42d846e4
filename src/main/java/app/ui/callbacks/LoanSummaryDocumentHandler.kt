/*
 * Reacts to the result of a loan document request on the loan summary screen. Each event is
 * unwrapped once. A loading result shows the dialog. A success dismisses it and opens the PDF
 * viewer with the document's base64 content and a title. An error dismisses it and shows a toast.
 * The two branches differ only in the title passed to the viewer.
 */
package app.ui.callbacks

import android.content.Intent
import android.widget.Toast
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.ResultEvent
import com.belvalix.models.LoanDocumentResponse
import com.belvalix.ui.ActivityLoanSummary
import com.belvalix.ui.PdfActivity

/** Branch 0 opens the Key Factor Statement, any other branch the Sanction Letter. */
class LoanSummaryDocumentHandler(
    private val summary: ActivityLoanSummary,
    private val branch: Int
) : (Any) -> Unit {
    /**
     * The event must be a ResultEvent, and a successful result's data must be a
     * LoanDocumentResponse, or the casts throw. When the content is null nothing runs, and result
     * types outside the three cases are ignored.
     */
    override fun invoke(event: Any) {
        when (branch) {
            0 -> {
                (event as ResultEvent<*>).getContentIfNotHandled()?.let { result ->
                    when (result) {
                        is SuccessResult -> {
                            // The dialog, shown by the ApiDefaults case, is dismissed before the
                            // viewer starts so it is not left up over this screen.
                            summary.loadingDialog.dismiss()
                            summary.startActivity(
                                Intent(summary, PdfActivity::class.java).putExtra(
                                    "pdf_base64",
                                    (result.data as LoanDocumentResponse).content
                                )
                                    .putExtra("letter", "Key Factor Statement")
                            )
                        }

                        is ErrorResult -> {
                            summary.loadingDialog.dismiss()
                            // As in the other branch, the message falls back to "Error" when it
                            // is null.
                            Toast.makeText(summary, result.responseMessage ?: "Error", Toast.LENGTH_SHORT)
                                .show()
                        }

                        is ApiDefaults -> {
                            // ApiDefaults stands for the in-flight state; the dialog stays up
                            // until a success or error result arrives.
                            summary.loadingDialog.show()
                        }
                    }
                }
            }

            else -> {
                (event as ResultEvent<*>).getContentIfNotHandled()?.let { result ->
                    when (result) {
                        is SuccessResult -> {
                            summary.loadingDialog.dismiss()
                            // Same launch as in branch 0 apart from the "letter" extra.
                            summary.startActivity(
                                Intent(summary, PdfActivity::class.java).putExtra(
                                    "pdf_base64",
                                    (result.data as LoanDocumentResponse).content
                                )
                                    .putExtra("letter", "Sanction Letter")
                            )
                        }

                        is ErrorResult -> {
                            summary.loadingDialog.dismiss()
                            Toast.makeText(
                                summary,
                                result.responseMessage ?: "Error",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }

                        is ApiDefaults -> {
                            summary.loadingDialog.show()
                        }
                    }
                }
            }
        }
    }
}
