/*
 * Turns each customer-state result given to ActivityBankList into screen changes, all made through
 * the activity's shared binding, loading dialog and fetch calls. A pending result disables the
 * submit button, and a success or an error enables it again. On success the outer switch reads
 * atrWorkflowModuleStatus and, only under ALLOWED, an inner switch reads the data's state, so a
 * state such as TERMINATED leads anywhere only when the workflow status is ALLOWED. Branches that
 * stop waiting call cancelFetch, while PROCESSING calls launchBankFetch and leaves the loading
 * dialog showing.
 */
package app.ui.callbacks

import android.content.Intent
import android.widget.Toast
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.AttemptsDialog
import app.core.ResultEvent
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.ui.ActivityBankList
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.LoanAggrementActivity
import androidx.core.os.bundleOf
import com.google.gson.Gson

/**
 * Handles customer-state results for ActivityBankList.
 * caseIndex selects the variant:
 *
 * Case 0 — ApiResult, with step navigation and the error-recovery dialog
 * Case 1 — ApiResult, state handling only
 * Other  — ResultEvent<ApiResult>, with step navigation and the error-recovery dialog
 */
class BankListStateHandler(
    private val bankList: ActivityBankList,
    private val caseIndex: Int
) : (Any?) -> Unit {

    /**
     * The unchecked casts below throw if raw is null or of the wrong type for the chosen
     * caseIndex, so the caller must pair each index with the matching result type.
     */
    override fun invoke(raw: Any?) {
        when (caseIndex) {
            0 -> {
                val apiResult = raw as ApiResult
                var data: CustomerStateResponse? = null
                when (apiResult) {
                    is ApiDefaults -> {
                        // A pending request shows the loading dialog and disables submit, so the
                        // submit button cannot send a second request while this one is
                        // outstanding.
                        bankList.loadingDialog.show()
                        bankList.binding.submitButton.isEnabled = false
                    }

                    is SuccessResult -> {
                        bankList.binding.submitButton.isEnabled = true
                        // This throws if the success payload is not a CustomerStateResponse; note
                        // that status below holds the data's state and state holds
                        // atrWorkflowModuleStatus.
                        data = apiResult.data as CustomerStateResponse
                        val status = data.response?.data?.state
                        // A missing module name becomes an empty string, which matches no step
                        // under WAITING_FOR_INPUT and so shows the unhandled-step snackbar with an
                        // empty name.
                        val name = data.response?.data?.module?.name ?: ""
                        val state = data.response?.data?.atrWorkflowModuleStatus
                        // Unmatched workflow statuses and a null state under ALLOWED only hide the
                        // loading dialog; other unmatched states change nothing.
                        when (state) {

                            "ALLOWED" -> {
                                when (status) {
                                    "WAITING_FOR_INPUT" -> {
                                        bankList.loadingDialog.hide()
                                        // The fetch is cancelled before the module name is
                                        // inspected, so every WAITING_FOR_INPUT outcome, including
                                        // the empty capture-bank-details branch, leaves no fetch
                                        // running and no loading dialog.
                                        bankList.cancelFetch()
                                        when (name) {
                                            "capture-bank-details" -> {
                                            }
                                            "documents-upload" -> {
                                                // For documents-upload the module's data is
                                                // serialized with Gson and passed as the data extra,
                                                // and finishing this activity keeps it off the back
                                                // stack.
                                                val intent = Intent(bankList, LoanAggrementActivity::class.java)
                                                val json = Gson().toJson(data.response?.data?.module?.data)
                                                json?.let { intent.putExtra("data", it) }
                                                bankList.startActivity(intent)
                                                bankList.finish()
                                            }
                                            else -> {
                                                // Any other module name is only reported; the user
                                                // stays on this screen.
                                                bankList.showSnackbar("Unhandled Step: $name")
                                            }
                                        }
                                    }

                                    "PROCESSING" -> {
                                        // Nothing is hidden here, so the loading dialog stays up
                                        // while launchBankFetch runs.
                                        bankList.launchBankFetch()
                                    }

                                    "WAITING_FOR_ERROR_RECOVERY" -> {
                                        bankList.cancelFetch()
                                        bankList.loadingDialog.hide()
                                        // If the module carries no error message, no dialog
                                        // appears and the screen is left with the fetch cancelled
                                        // and the loading dialog hidden.
                                        val message = data.response?.data?.module?.error?.message
                                        message?.let { msg ->
                                            val title = bankList.resources.getString(R.string.bank_list_failed_dialog_title)
                                            // Confirming the dialog runs BankListErrorCallback,
                                            // which shows the loading dialog again and sends
                                            // updateErrorMessage for this step's name when an auth
                                            // token is present.
                                            val callback = BankListErrorCallback(bankList, name, 0)
                                            val dialog = AttemptsDialog()
                                            // The dialog receives its texts and attempt counts
                                            // through its arguments bundle under the keys
                                            // attemptsLeft, message, messageTitle and
                                            // currentAttempt.
                                            val bundle = bundleOf("attemptsLeft" to 4, "message" to msg)
                                            bundle.putString("messageTitle", title)
                                            bundle.putInt("currentAttempt", 1)
                                            dialog.arguments = bundle
                                            dialog.onConfirm = callback
                                            // The dialog is added to the activity's support
                                            // fragment manager under the tag OtpErrorDialog.
                                            dialog.show(bankList.supportFragmentManager, "OtpErrorDialog")
                                        }
                                    }

                                    "TERMINATED" -> {
                                        bankList.cancelFetch()
                                        bankList.loadingDialog.hide()
                                        // A terminated workflow opens the rejection screen and
                                        // finishes this one, so back navigation does not return to
                                        // the bank list.
                                        bankList.startActivity(Intent(bankList, ActivityLoanRejection::class.java))
                                        bankList.finish()
                                    }

                                    null -> bankList.loadingDialog.hide()
                                }
                            }

                            "ATTR_SERVER_INTERRUPTED" -> {
                                bankList.loadingDialog.hide()
                                // Unlike the terminated path, this activity is not finished, so it
                                // stays beneath the technical-issue screen.
                                bankList.startActivity(Intent(bankList, ActivityTechnicalIssue::class.java))
                            }

                            else -> bankList.loadingDialog.hide()
                        }
                    }

                    is ErrorResult -> {
                        // Errors enable submit again so the user can send another request; a
                        // missing response message falls back to Unknown error.
                        bankList.binding.submitButton.isEnabled = true
                        bankList.loadingDialog.hide()
                        bankList.showSnackbar(apiResult.responseMessage ?: "Unknown error")
                    }
                }
            }

            // Case 1 keeps the same workflow and state switches but never navigates on the module
            // name and never shows the error-recovery dialog; WAITING_FOR_ERROR_RECOVERY only
            // stops the fetch and hides the loading dialog.
            1 -> {
                val apiResult = raw as ApiResult
                var data: CustomerStateResponse? = null
                when (apiResult) {
                    is ApiDefaults -> {
                        // Unlike case 0, a pending result here only disables submit and does not
                        // show the loading dialog.
                        bankList.binding.submitButton.isEnabled = false
                    }

                    is SuccessResult -> {
                        bankList.binding.submitButton.isEnabled = true
                        data = apiResult.data as CustomerStateResponse
                        val status = data.response?.data?.state
                        val state = data.response?.data?.atrWorkflowModuleStatus
                        when (state) {
                            "ALLOWED" -> {
                                when (status) {
                                    "WAITING_FOR_INPUT" -> {
                                        bankList.loadingDialog.hide()
                                        // Input is awaited without looking at the module name, so
                                        // no step screen is opened from this variant.
                                        bankList.cancelFetch()
                                    }
                                    "PROCESSING" -> {
                                        bankList.launchBankFetch()
                                    }
                                    "WAITING_FOR_ERROR_RECOVERY" -> {
                                        bankList.cancelFetch()
                                        bankList.loadingDialog.hide()
                                    }

                                    "TERMINATED" -> {
                                        bankList.cancelFetch()
                                        bankList.loadingDialog.hide()
                                        // As in case 0, a terminated workflow replaces this screen
                                        // with the rejection screen.
                                        bankList.startActivity(Intent(bankList, ActivityLoanRejection::class.java))
                                        bankList.finish()
                                    }

                                    null -> bankList.loadingDialog.hide()
                                }
                            }

                            "ATTR_SERVER_INTERRUPTED" -> {
                                bankList.loadingDialog.hide()
                                bankList.startActivity(Intent(bankList, ActivityTechnicalIssue::class.java))
                            }

                            else -> bankList.loadingDialog.hide()
                        }
                    }

                    is ErrorResult -> {
                        // Errors enable submit again and are reported in a snackbar, falling back
                        // to Unknown error.
                        bankList.binding.submitButton.isEnabled = true
                        bankList.loadingDialog.hide()
                        bankList.showSnackbar(apiResult.responseMessage ?: "Unknown error")
                    }
                }
            }

            else -> {
                // Only the ResultEvent class is checked at runtime; its ApiResult type argument is
                // erased, so this cast itself does not check what the event holds.
                val event = raw as ResultEvent<ApiResult>
                val result = event.getContentIfNotHandled()

                // When getContentIfNotHandled gives null, nothing on screen changes: the button,
                // the loading dialog and any running fetch are left as they were.
                if (result != null) {
                    when (result){
                        is SuccessResult -> {
                            bankList.binding.submitButton.isEnabled = true
                            val data = result.data as CustomerStateResponse
                            val status = data?.response?.data?.state
                            // As in case 0, a missing module name becomes empty and reaches the
                            // unhandled-step snackbar.
                            val name = data?.response?.data?.module?.name ?: ""
                            val state = data.response?.data?.atrWorkflowModuleStatus
                            when (state) {
                                "ALLOWED" -> {
                                    when (status) {
                                        "WAITING_FOR_INPUT" -> {
                                            bankList.loadingDialog.hide()
                                            bankList.cancelFetch()
                                            // This variant checks documents-upload before
                                            // capture-bank-details, but because the names differ
                                            // the outcome for each name matches case 0.
                                            when (name) {
                                                "documents-upload" -> {
                                                    val intent =
                                                        Intent(bankList, LoanAggrementActivity::class.java)
                                                    val json = Gson().toJson(data.response?.data?.module?.data)
                                                    json?.let { intent.putExtra("data", it) }
                                                    bankList.startActivity(intent)
                                                    bankList.finish()
                                                }
                                                "capture-bank-details" -> {
                                                }
                                                else -> {
                                                    bankList.showSnackbar("Unhandled Step: $name")
                                                }
                                            }
                                        }
                                        "TERMINATED" -> {
                                            // Here the loading dialog is hidden before the fetch
                                            // is cancelled, the reverse of case 0; both calls
                                            // finish before the rejection screen opens.
                                            bankList.loadingDialog.hide()
                                            bankList.cancelFetch()
                                            bankList.startActivity(Intent(bankList,ActivityLoanRejection::class.java))
                                            bankList.finish()
                                        }
                                        "PROCESSING" -> {
                                            bankList.launchBankFetch()
                                        }

                                        "WAITING_FOR_ERROR_RECOVERY" -> {
                                            bankList.loadingDialog.hide()
                                            bankList.cancelFetch()
                                            val message = data?.response?.data?.module?.error?.message
                                            message?.let { msg ->
                                                val title = bankList.resources.getString(R.string.bank_list_failed_dialog_title)
                                                val callback = BankListErrorCallback(bankList, name, 1)
                                                val dialog = AttemptsDialog()
                                                val bundle = bundleOf("attemptsLeft" to 4, "message" to msg)
                                                bundle.putString("messageTitle", title)
                                                bundle.putInt("currentAttempt", 1)
                                                dialog.arguments = bundle
                                                dialog.onConfirm = callback
                                                dialog.show(bankList.supportFragmentManager, "OtpErrorDialog")
                                            }
                                        }

                                        null -> bankList.loadingDialog.hide()
                                    }
                                }

                                "ATTR_SERVER_INTERRUPTED" -> {
                                    bankList.loadingDialog.hide()
                                    bankList.startActivity(Intent(bankList, ActivityTechnicalIssue::class.java))
                                }

                                else -> bankList.loadingDialog.hide()
                            }
                        }

                        is ErrorResult -> {
                            bankList.binding.submitButton.isEnabled = true
                            bankList.loadingDialog.hide()
                            // This variant reports errors in a short Toast with the fallback text
                            // Error, not in a snackbar.
                            Toast.makeText(bankList, result.responseMessage ?: "Error", Toast.LENGTH_SHORT).show()
                        }

                        is ApiDefaults -> {
                            // A pending result that arrives as an event only disables submit; the
                            // loading dialog is not shown here.
                            bankList.binding.submitButton.isEnabled = false
                        }
                    }
                }
            }
        }
    }
}
