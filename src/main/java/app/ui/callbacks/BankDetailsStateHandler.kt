/*
 * Turns API results for the bank-details screen into UI changes on ActivityBankAccountDetails, and
 * kind picks which of four branches runs for each call. Because it implements Function1, it can be
 * passed wherever a one-argument callback is taken. Kinds 0 and 1 and the fallback branch read a
 * CustomerStateResponse. From the workflow status, state and module name, they dismiss the loading
 * dialog, stop or relaunch the fetch through cancelFetch and launchBankFetch, show the error
 * dialog, or open the verified, rejection or technical-issue screen. Kind 2 instead fills the bank
 * name dropdown from a BankResponse, and the class keeps no state of its own beyond activity and
 * kind.
 */
package app.ui.callbacks

import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.os.bundleOf
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.AttemptsDialog
import app.core.ResultEvent
import com.belvalix.R
import com.belvalix.models.BankResponse
import com.belvalix.models.CustomerStateResponse
import com.belvalix.ui.ActivityAccountVerified
import com.belvalix.ui.ActivityBankAccountDetails
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityTechnicalIssue
import com.google.gson.Gson

/**
 * kind 0, 1 and 2 select fixed branches, and any other value falls through to the ResultEvent
 * branch, so the argument type invoke expects depends on the kind chosen at construction.
 */
class BankDetailsStateHandler(val activity: ActivityBankAccountDetails, val kind:Int) : Function1<Any?, Unit> {
    /**
     * The argument is cast without a type check, so passing a value of the wrong type for the
     * chosen kind throws ClassCastException.
     */
    override fun invoke(it: Any?) {
        when(kind) {
            0-> {
                // Kind 0 shows the loading dialog while the call is pending (ApiDefaults). On
                // success it routes by module state, and for error recovery it opens the attempts
                // dialog with BankDetailsErrorHandler in mode 0.
                when (val result = it as ApiResult) {
                    is ApiDefaults -> {
                        // The button stays disabled until a SuccessResult or ErrorResult
                        // re-enables it, so the user cannot press it again while the loading
                        // dialog is up.
                        activity.binding.button.isEnabled = false
                        activity.loadingDialog.show()
                    }

                    is SuccessResult -> {
                        activity.binding.button.isEnabled = true
                        // The cast throws if the success payload is not a CustomerStateResponse.
                        // Every read after it is null-safe, and a missing module name becomes the
                        // empty string, which later falls to the else branch of the screen match.
                        val customerState = result.data as CustomerStateResponse
                        val moduleState = customerState.response?.data?.state
                        val moduleScreen = customerState.response?.data?.module?.name ?: ""
                        val moduleStatus = customerState.response?.data?.atrWorkflowModuleStatus
                        // Only "ALLOWED" drives the state branches below.
                        // "ATTR_SERVER_INTERRUPTED" opens the technical issue screen, and any
                        // other status only gets the button re-enabled and the dialog dismissed.
                        if (moduleStatus == "ALLOWED" && moduleState != null) {
                            // A null state skips these branches and only dismisses the dialog.
                            moduleState?.let {
                                // A state other than the four listed matches no branch, so the
                                // loading dialog stays shown and nothing else changes apart from
                                // the re-enabled button.
                                when (moduleState) {
                                    "WAITING_FOR_INPUT" -> {
                                        activity.loadingDialog.dismiss()

                                        // cancelFetch is called for each settled state (waiting
                                        // for input, error recovery, terminated), while PROCESSING
                                        // calls launchBankFetch instead.
                                        activity.cancelFetch()

                                        // For capture-bank-details nothing more is done, leaving
                                        // the user on this screen with the dialog dismissed and
                                        // the button enabled.
                                        when (moduleScreen) {

                                            "capture-bank-details" -> {
                                                //do nothing
                                            }

                                            "documents-upload" -> {
                                                val intent1 = Intent(
                                                    activity,
                                                    ActivityAccountVerified::class.java
                                                )
                                                // module.data is serialized to a JSON string so it
                                                // can travel as a String extra, and the next screen
                                                // also receives the trimmed bank name, account
                                                // number and IFSC typed into this screen's fields.
                                                val data =
                                                    Gson().toJson(customerState.response?.data?.module?.data)
                                                if (data != null) {
                                                    intent1.putExtra("data", data)
                                                    intent1.putExtra(
                                                        "bank_name",
                                                        activity.binding.bankName.text.toString()
                                                            .trim()
                                                    )
                                                    intent1.putExtra(
                                                        "account_number",
                                                        activity.binding.accountNumber.text.toString()
                                                            .trim()
                                                    )
                                                    intent1.putExtra(
                                                        "ifsc",
                                                        activity.binding.ifsc.text.toString().trim()
                                                    )
                                                }
                                                // Finishing after the start removes this screen from
                                                // the back stack, so Back from the verified screen
                                                // does not return here.
                                                activity.startActivity(intent1)
                                                activity.finish()
                                            }

                                            else -> {
                                                // With an empty module name the message reads
                                                // Unhandled Step: with nothing after it, and the
                                                // user stays on this screen.
                                                activity.showSnackbar("Unhandled Step: $moduleScreen")
                                            }
                                        }
                                    }

                                    "WAITING_FOR_ERROR_RECOVERY" -> {
                                        activity.cancelFetch()
                                        activity.loadingDialog.dismiss()
                                        val errorMessage =
                                            customerState.response?.data?.module?.error?.message

                                        // When the response carries no error message no dialog is
                                        // shown, and since the loading dialog is already dismissed
                                        // the screen is simply left idle.
                                        if (errorMessage != null) {
                                            val errorTitle =
                                                activity.resources.getString(R.string.Sorry_error)

                                            // The third argument is 0 in this branch, while the
                                            // fallback branch passes 1 for the same handler.
                                            val confirmListener = BankDetailsErrorHandler(
                                                activity,
                                                moduleScreen,
                                                0
                                            )

                                            val dialog = AttemptsDialog().apply {
                                                // The bundle always carries 4 for attemptsLeft and 1
                                                // for currentAttempt, whatever the response holds;
                                                // only the message and title vary.
                                                arguments = bundleOf(
                                                    "message" to errorMessage,
                                                    "attemptsLeft" to 4,
                                                    "messageTitle" to errorTitle,
                                                    "currentAttempt" to 1
                                                )
                                                // Confirming the dialog hands control to
                                                // BankDetailsErrorHandler with the current module
                                                // name.
                                                onConfirm = confirmListener
                                            }
                                            dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                        }
                                    }

                                    "TERMINATED" -> {
                                        activity.cancelFetch()
                                        activity.loadingDialog.dismiss()
                                        // A terminated workflow ends on the rejection screen, and
                                        // this screen is finished so the user cannot go back to
                                        // it.
                                        val i = Intent(activity, ActivityLoanRejection::class.java)
                                        activity.startActivity(i)
                                        activity.finish()
                                    }

                                    "PROCESSING" -> {
                                        // PROCESSING does not dismiss the loading dialog, so it
                                        // stays visible while launchBankFetch runs.
                                        activity.launchBankFetch()
                                    }
                                }
                            }
                        } else if (moduleStatus == "ATTR_SERVER_INTERRUPTED") {
                            // The technical-issue screen is started without finish, so this screen
                            // remains underneath it on the back stack.
                            activity.loadingDialog.dismiss()
                            val i = Intent(activity, ActivityTechnicalIssue::class.java)
                            activity.startActivity(i)
                        } else {
                            // Any other status, null included, only dismisses the dialog, because
                            // the button was already re-enabled at the top of this branch.
                            activity.loadingDialog.dismiss()
                        }
                    }

                    is ErrorResult -> {
                        // A failed call re-enables the button so the user can submit again.
                        activity.binding.button.isEnabled = true
                        activity.loadingDialog.dismiss()
                        activity.showSnackbar(result.responseMessage ?: "Unknown error")
                    }
                }
            }
            // Kind 1 follows kind 0 except in two places. ApiDefaults only disables the button
            // without showing the loading dialog, and WAITING_FOR_ERROR_RECOVERY only stops
            // fetching and dismisses the dialog, with no error dialog.
            1-> {
                when (val result = it as ApiResult) {
                    is ApiDefaults -> {
                        activity.binding.button.isEnabled = false
                    }

                    is SuccessResult -> {
                        activity.binding.button.isEnabled = true
                        val customerState = result.data as CustomerStateResponse
                        val moduleState = customerState.response?.data?.state
                        val moduleScreen = customerState.response?.data?.module?.name ?: ""
                        val moduleStatus = customerState.response?.data?.atrWorkflowModuleStatus
                        // The status rules match kind 0: only ALLOWED with a non-null state
                        // reaches the state branches.
                        if (moduleStatus == "ALLOWED" && moduleState != null) {
                            moduleState?.let {
                                when (moduleState) {
                                    "WAITING_FOR_INPUT" -> {
                                        activity.loadingDialog.dismiss()
                                        activity.cancelFetch()
                                        when (moduleScreen) {

                                            "capture-bank-details" -> {
                                                //do nothing
                                            }

                                            "documents-upload" -> {
                                                // Navigation to the verified screen is the same as
                                                // in kind 0, with the same extras taken from the
                                                // input fields.
                                                val intent1 = Intent(
                                                    activity,
                                                    ActivityAccountVerified::class.java
                                                )
                                                val data =
                                                    Gson().toJson(customerState.response?.data?.module?.data)
                                                if (data != null) {
                                                    intent1.putExtra("data", data)
                                                    intent1.putExtra(
                                                        "bank_name",
                                                        activity.binding.bankName.text.toString()
                                                            .trim()
                                                    )
                                                    intent1.putExtra(
                                                        "account_number",
                                                        activity.binding.accountNumber.text.toString()
                                                            .trim()
                                                    )
                                                    intent1.putExtra(
                                                        "ifsc",
                                                        activity.binding.ifsc.text.toString().trim()
                                                    )
                                                }
                                                activity.startActivity(intent1)
                                                activity.finish()
                                            }

                                            else -> {
                                                activity.showSnackbar("Unhandled Step: $moduleScreen")
                                            }
                                        }
                                    }

                                    "WAITING_FOR_ERROR_RECOVERY" -> {
                                        // Unlike kind 0, the error message in the response is not
                                        // read here, and no dialog or handler is created.
                                        activity.cancelFetch()
                                        activity.loadingDialog.dismiss()
                                    }

                                    "TERMINATED" -> {
                                        activity.cancelFetch()
                                        activity.loadingDialog.dismiss()
                                        val i = Intent(activity, ActivityLoanRejection::class.java)
                                        activity.startActivity(i)
                                        activity.finish()
                                    }

                                    "PROCESSING" -> {
                                        // As in kind 0, the loading dialog is left as it is while
                                        // launchBankFetch runs.
                                        activity.launchBankFetch()
                                    }

                                }
                            }
                        } else if (moduleStatus == "ATTR_SERVER_INTERRUPTED") {
                            // The technical-issue screen is opened without finishing this one, as
                            // in kind 0.
                            activity.loadingDialog.dismiss()
                            val i = Intent(activity, ActivityTechnicalIssue::class.java)
                            activity.startActivity(i)
                        } else {
                            activity.loadingDialog.dismiss()
                        }
                    }

                    is ErrorResult -> {
                        // The dismiss and the re-enable come in the opposite order to kind 0, but
                        // both run before the snackbar, so the result is the same.
                        activity.loadingDialog.dismiss()
                        activity.binding.button.isEnabled = true
                        activity.showSnackbar(result.responseMessage ?: "Unknown error")
                    }

                }
            }

            // Kind 2 loads the bank list. It expects a BankResponse and never touches the submit
            // button.
            2-> {
                when (val result = it as ApiResult) {
                    is ApiDefaults -> {
                        activity.loadingDialog.show()
                    }

                    is SuccessResult -> {
                        activity.loadingDialog.dismiss()
                        // Only success equal to true passes this check, so a null success is
                        // treated like false and shows the entern1 toast.
                        if ((result.data as BankResponse).success == true) {
                            // A null bankDetails gives an empty list, and entries with a null name
                            // are dropped: names A, null and B give the list A, B.
                            activity.bankList =
                                (result.data as BankResponse).bankDetails?.mapNotNull { it.name }
                                    ?: emptyList()

                            // The adapter is built over activity.bankList as just assigned, so it
                            // reflects this response only.
                            val adapter = ArrayAdapter(
                                activity,
                                android.R.layout.simple_dropdown_item_1line,
                                activity.bankList
                            )
                            activity.binding.bankName.setAdapter(adapter)
                            // Tapping the field opens the dropdown through showDropDown even
                            // before anything is typed, and the threshold is set back to 1
                            // afterwards.
                            activity.binding.bankName.setOnClickListener {
                                activity.binding.bankName.threshold = 0
                                activity.binding.bankName.showDropDown()
                                activity.binding.bankName.threshold = 1
                            }
                            // With a threshold of 1, typing a single character is enough to show
                            // filtered suggestions.
                            activity.binding.bankName.threshold = 1
                        } else {
                            Toast.makeText(
                                activity,
                                activity.resources.getString(R.string.entern1),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    is ErrorResult -> {
                        // The response message is put into the toast as is, so a null message
                        // appears as the text null after Error:.
                        activity.loadingDialog.dismiss()
                        Toast.makeText(
                            activity,
                            "Error: ${result.responseMessage}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            else-> {
                // The fallback branch requires a ResultEvent and acts only when
                // getContentIfNotHandled returns non-null content; a null skips all handling.
                val uiState = (it as ResultEvent<*>).getContentIfNotHandled()

                if (uiState != null) {
                    // The content is matched against the same three ApiResult types, and a value
                    // of any other type matches nothing.
                    when (uiState) {
                        is SuccessResult -> {
                            activity.binding.button.isEnabled = true
                            val customerState = uiState.data as CustomerStateResponse
                            val moduleState = customerState.response?.data?.state
                            val moduleScreen =
                                customerState.response?.data?.module?.name ?: ""

                            val moduleStatus =
                                customerState.response?.data?.atrWorkflowModuleStatus
                            // The status rules and routing are the same as in kind 0, including
                            // the error dialog for error recovery.
                            if (moduleStatus == "ALLOWED" && moduleState != null) {

                                // As in the other kinds, a state outside these four leaves the
                                // loading dialog showing.
                                when (moduleState) {
                                    "WAITING_FOR_INPUT" -> {
                                        activity.loadingDialog.dismiss()

                                        activity.cancelFetch()

                                        // The screen cases are listed in a different order than in
                                        // kinds 0 and 1, but each name matches only one case, so
                                        // the outcome is the same.
                                        when (moduleScreen) {
                                            "documents-upload" -> {
                                                val intent1 = Intent(
                                                    activity,
                                                    ActivityAccountVerified::class.java
                                                )
                                                val data =
                                                    Gson().toJson(customerState.response?.data?.module?.data)
                                                if (data != null) {
                                                    intent1.putExtra("data", data)
                                                    intent1.putExtra(
                                                        "bank_name",
                                                        activity.binding.bankName.text.toString()
                                                            .trim()
                                                    )
                                                    intent1.putExtra(
                                                        "account_number",
                                                        activity.binding.accountNumber.text.toString()
                                                            .trim()
                                                    )
                                                    intent1.putExtra(
                                                        "ifsc",
                                                        activity.binding.ifsc.text.toString().trim()
                                                    )
                                                }
                                                activity.startActivity(intent1)
                                                activity.finish()
                                            }

                                            "capture-bank-details" -> {
                                                //do nothing
                                            }

                                            else -> {
                                                activity.showSnackbar("Unhandled Step: $moduleScreen")
                                            }
                                        }
                                    }

                                    "WAITING_FOR_ERROR_RECOVERY" -> {
                                        activity.loadingDialog.dismiss()
                                        activity.cancelFetch()
                                        // The error message comes from the module's error object,
                                        // and when it is null no dialog is shown.
                                        val errorMessage =
                                            customerState.response?.data?.module?.error?.message

                                        if (errorMessage != null) {
                                            val errorTitle =
                                                activity.resources.getString(R.string.Sorry_error)
                                            // This branch passes mode 1 to
                                            // BankDetailsErrorHandler, where kind 0 passes 0.
                                            val confirmListener = BankDetailsErrorHandler(
                                                activity,
                                                moduleScreen,
                                                1
                                            )
                                            val dialog = AttemptsDialog().apply {
                                                // The same fixed attempt values as kind 0 are sent
                                                // to the dialog.
                                                arguments = bundleOf(
                                                    "message" to errorMessage,
                                                    "attemptsLeft" to 4,
                                                    "messageTitle" to errorTitle,
                                                    "currentAttempt" to 1
                                                )
                                                onConfirm = confirmListener
                                            }
                                            dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                        }
                                    }

                                    "TERMINATED" -> {
                                        activity.loadingDialog.dismiss()
                                        activity.cancelFetch()
                                        // The rejection screen replaces this one, as in the other
                                        // kinds.
                                        val i = Intent(activity, ActivityLoanRejection::class.java)
                                        activity.startActivity(i)
                                        activity.finish()
                                    }

                                    "PROCESSING" -> {
                                        activity.launchBankFetch()
                                    }
                                }
                            } else if (moduleStatus == "ATTR_SERVER_INTERRUPTED") {
                                // The technical-issue screen is opened over this one without
                                // finishing it.
                                activity.loadingDialog.dismiss()
                                val i = Intent(activity, ActivityTechnicalIssue::class.java)
                                activity.startActivity(i)
                            } else {
                                // Any other status only dismisses the dialog, and the button stays
                                // enabled from above.
                                activity.loadingDialog.dismiss()
                            }
                        }

                        is ErrorResult -> {
                            // Errors here show a toast instead of the snackbar used by kinds 0 and
                            // 1, with Error as the fallback text.
                            activity.binding.button.isEnabled = true
                            activity.loadingDialog.dismiss()
                            Toast.makeText(
                                activity,
                                uiState.responseMessage ?: "Error",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        is ApiDefaults -> {
                            // Only the button is disabled, and the loading dialog is not shown for
                            // the pending state in this branch.
                            activity.binding.button.isEnabled = false
                        }
                    }
                }
            }
        }
    }

}
