/*
 * Dispatches callbacks delivered to a PermissionActivity. Each handler instance is bound to one
 * branch by caseIndex, and each call casts its untyped input to the type that branch expects. Two
 * branches open or store a URL through the activity's view model, one turns a location fix into a
 * single submission, and two route customer-state API results to the screen for the current
 * workflow step. Routing reads state, module status and module name from CustomerStateResponse,
 * then starts another activity, hands the step to navigateToLoanSteps, schedules a 5-second poll
 * or shows an error dialog. State is shared with the activity through callbackPending,
 * permissionTimeoutRunnable, locationRequested, latitude and longitude, and with other screens
 * through SavedBankAccounts.
 */
package app.ui.callbacks

import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.edit
import app.state.SavedBankAccounts
import data.Analytics
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.ui.ActivityBankAccountDetails
import com.belvalix.ui.ActivityBankList
import com.belvalix.ui.ActivityFinalDisbursal
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityLoanSelecter
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.ActivityWelcome
import com.belvalix.ui.LoanAggrementActivity
import com.belvalix.ui.PermissionActivity
import com.google.gson.Gson
import app.core.AttemptsDialog
import app.core.ErrorReporter
import app.support.PollRunnable

/**
 * Acts as a one-argument callback, so an instance can be passed wherever an (Any?) -> Unit is
 * expected. caseIndex is fixed at construction, so each instance handles one kind of input for its
 * whole life. Values 0 to 3 pick a dedicated branch, and any other value falls through to the
 * URL-storing branch.
 */
class PermissionActivityHandler(
    private val activity: PermissionActivity,
    private val caseIndex: Int
) : (Any?) -> Unit {

    /**
     * Casts input without a type check, so a value of the wrong type throws ClassCastException.
     * Branches 1, 2, 3 and the fallback use non-null casts and also throw on null, while branch 0
     * accepts null and does nothing with it.
     */
    override fun invoke(input: Any?) {
        val e = activity
        when (caseIndex) {
            // Opens the requested URL with ACTION_VIEW
            0 -> {
                // Nullable cast: null input skips the launch, but a non-String value still throws.
                val url = input as String?
                if (url != null) {
                    // Uri.parse does not validate the string, so the raw text goes into the intent
                    // as given, and resetUrl runs only after startActivity returns.
                    e.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                    // Called after each launch. It pairs with setOpenUrl in the fallback branch,
                    // which stores a URL on the same view model instead of opening it.
                    e.viewModel.resetUrl()
                }
            }

            // Customer state result: routes to the screen of the current workflow step
            1 -> {
                // Non-null cast: a null result throws here, before any of the three result kinds
                // is checked.
                val value = input as ApiResult
                // Only a success result is routed. An error result hides the loader and shows its
                // message, and ApiDefaults shows the loader.
                if (value is SuccessResult) {
                    e.loadingDialog.hide()
                    // The success payload is assumed to be a CustomerStateResponse, and any other
                    // data type throws ClassCastException.
                    val customerState = value.data as CustomerStateResponse
                    // Every link on the path response.data is nullable. A missing part leaves the
                    // status null, which takes the else branch and matches no case there, so
                    // nothing further happens beyond hiding the loader.
                    val atrWorkflowModuleStatus = customerState.response?.data?.atrWorkflowModuleStatus

                    val module = customerState.response?.data?.module
                    // Falls back to "Unknown" when there is no module or name, so an unnamed step
                    // in WAITING_FOR_INPUT ends in the toast "Unhandled Step: Unknown". Branch 2
                    // uses an empty string instead.
                    val name = module?.name ?: "Unknown"

                    // Workflow routing runs only for the exact status ALLOWED; a null or any other
                    // status goes to the else branch.
                    if (atrWorkflowModuleStatus == "ALLOWED") {
                        val state = customerState.response?.data?.state
                        // A null state ends handling here with the loader already hidden and no
                        // screen change. States other than the four listed below are ignored the
                        // same way, because the when has no else case.
                        if (state != null) {
                            when (state) {
                                "TERMINATED" -> {
                                    e.loadingDialog.hide()
                                    e.cancelTimeout()

                                    // The module name decides a terminated flow. "ACTIVE" opens
                                    // the final disbursal screen with loan_status "approved", and
                                    // any other name, including the "Unknown" fallback, opens the
                                    // rejection screen. Branch 2 always rejects.
                                    if (name == "ACTIVE") {
                                        val intent = Intent(e, ActivityFinalDisbursal::class.java)
                                        intent.putExtra("loan_status", "approved")
                                        e.startActivity(intent)
                                        e.finish()
                                    } else {
                                        e.startActivity(Intent(e, ActivityLoanRejection::class.java))
                                        e.finish()
                                    }
                                }

                                "PROCESSING" -> {
                                    // callbackPending stops polls from stacking. While it is true,
                                    // further PROCESSING results schedule nothing, so several
                                    // results inside the 5000 ms window produce one PollRunnable
                                    // instead of one per result.
                                    if (!e.callbackPending) {
                                        // The runnable is stored in permissionTimeoutRunnable as
                                        // it is posted, so the activity holds the exact instance
                                        // queued on its handler.
                                        e.handler.postDelayed(
                                            PollRunnable(21, e).also { e.permissionTimeoutRunnable = it },
                                            5000L
                                        )
                                        e.callbackPending = true
                                    }
                                }

                                "WAITING_FOR_INPUT" -> {
                                    // The user id is taken from the response headers rather than
                                    // the body, by the exact key "user-id". A missing header skips
                                    // both the analytics write and the preference write.
                                    val headers: Map<String, String>? = value.headers
                                    val userId = headers?.get("user-id")

                                    // Only this branch passes the id to Firebase Analytics; branch
                                    // 2 stores it in preferences alone.
                                    userId?.let {

                                        // Send to Firebase
                                        Analytics.firebaseAnalytics?.setUserId(it)

                                        // Store in SharedPreferences
                                        val prefs: SharedPreferences = e.authPrefs.prefs
                                        // edit from androidx core-ktx applies the change
                                        // asynchronously by default. The "userId" key is
                                        // overwritten on each WAITING_FOR_INPUT result that
                                        // carries the header.
                                        prefs.edit { putString("userId", it) }
                                    }

                                    e.loadingDialog.hide()
                                    e.cancelTimeout()

                                    // Each step name maps to one destination. Some names start a
                                    // dedicated activity and finish this one. Others stay here and
                                    // call navigateToLoanSteps with a step-specific argument, such
                                    // as the captcha image for init-okyc, the photo for selfie,
                                    // the redirect URL for digilocker-redirect or the literal
                                    // "invalid" for fetch-pan. external-bre0 submits the location
                                    // instead.
                                    when (name) {
                                        "personal-details" -> e.navigateToLoanSteps("personal-details", null)
                                        "create-customer" -> { e.startActivity(Intent(e, ActivityWelcome::class.java)); e.finish() }
                                        "init-okyc" -> e.navigateToLoanSteps("init-okyc", module?.data?.captcha?.image)
                                        "authenticate-okyc" -> e.navigateToLoanSteps("authenticate-okyc", null)
                                        "capture-bank-details" -> {

                                            // Read from the same nested module data; an empty list
                                            // is treated the same as a missing one.
                                            val bankAccounts = customerState.response?.data?.module?.data?.bankAccounts

                                            // If bankAccounts exist
                                            if (bankAccounts != null && bankAccounts.isNotEmpty()) {
                                                // Stored in the shared SavedBankAccounts holder
                                                // before ActivityBankList starts, since the intent
                                                // carries no extras and so cannot pass the list.
                                                SavedBankAccounts.accounts = bankAccounts
                                                val intent =
                                                    Intent(e, ActivityBankList::class.java)
                                                e.startActivity(intent)
                                            } else {
                                                // No bank accounts, go to manual entry screen
                                                e.startActivity(Intent(e, ActivityBankAccountDetails::class.java))
                                            }

                                            // Finishes in both cases, so back navigation from
                                            // either bank screen does not return to this activity.
                                            e.finish()
                                        }
                                        "external-bre0" -> e.submitLocation()
                                        "aadhaar-details-display", "documents-upload", "confirm-pan", "loan-offer-display" -> {
                                            // Steps with their own screen get the module data; the others go through the loan steps
                                            val json = Gson().toJson(module?.data)
                                            // Only two of the four names map to an activity;
                                            // aadhaar-details-display and confirm-pan get null
                                            // here.
                                            val intent = when (name) {
                                                "loan-offer-display" -> Intent(e, ActivityLoanSelecter::class.java)
                                                "documents-upload" -> Intent(e, LoanAggrementActivity::class.java)
                                                else -> null
                                            }
                                            // putExtra returns the same intent, so the let block
                                            // runs only for a non-null intent. Because let then
                                            // returns the Unit from finish, the elvis fallback is
                                            // skipped. Example: "documents-upload" starts
                                            // LoanAggrementActivity with the JSON under "data".
                                            // "confirm-pan" has a null intent and calls
                                            // navigateToLoanSteps("confirm-pan", json). Gson
                                            // serializes null module data as the string "null".
                                            intent?.putExtra("data", json)?.let {
                                                e.startActivity(it)
                                                e.finish()
                                            } ?: e.navigateToLoanSteps(name, json)
                                        }
                                        "external-fund-transfer" -> {
                                            // Reuses the final disbursal screen with loan_status
                                            // "process", unlike the "approved" value sent for a
                                            // terminated ACTIVE flow.
                                            val intent = Intent(e, ActivityFinalDisbursal::class.java)
                                            intent.putExtra("loan_status", "process")
                                            e.startActivity(intent)
                                            e.finish()
                                        }

                                        "selfie" -> e.navigateToLoanSteps("selfie", module?.data?.photo)
                                        "fetch-pan" -> e.navigateToLoanSteps("fetch-pan", "invalid")
                                        "digilocker-redirect" -> e.navigateToLoanSteps("digilocker-redirect", module?.data?.redirectUrl)
                                        else -> Toast.makeText(e, "Unhandled Step: $name", Toast.LENGTH_SHORT).show()
                                    }
                                }
                                "WAITING_FOR_ERROR_RECOVERY" -> {
                                    e.loadingDialog.hide()
                                    e.cancelTimeout()
                                    // A null error message skips the dialog entirely, leaving the
                                    // loader hidden and the timeout cancelled with nothing on
                                    // screen.
                                    val messageText = customerState.response?.data?.module?.error?.message
                                    messageText?.let { message ->
                                        val messageTitle: String = e.resources.getString(R.string.title_ssl_check)
                                        // The confirm action is built from the current module name
                                        // and the last argument 1; branch 2 passes 0 there.
                                        val onConfirm: () -> Unit = PermissionErrorAction(e, name, 1)

                                        val dialog = AttemptsDialog()
                                        // Values go in as fragment arguments under fixed keys.
                                        // attemptsLeft and currentAttempt are constants here and
                                        // are not derived from any response field.
                                        val bundle = Bundle().apply {
                                            putInt("attemptsLeft", 4)
                                            putString("message", message)
                                            putString("messageTitle", messageTitle)
                                            putInt("currentAttempt", 1)
                                        }
                                        dialog.arguments = bundle

                                        dialog.onConfirm = onConfirm
                                        // Shown on the activity's support fragment manager under
                                        // the tag "OtpErrorDialog", the same tag branch 2 uses.
                                        dialog.show(
                                            e.supportFragmentManager,
                                            "OtpErrorDialog"
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        // Only ATTR_SERVER_INTERRUPTED is acted on. It starts
                        // ActivityTechnicalIssue without finishing this activity or cancelling the
                        // timeout, and every other status is ignored.
                        when (atrWorkflowModuleStatus) {
                            "ATTR_SERVER_INTERRUPTED" -> {
                                e.startActivity(Intent(e, ActivityTechnicalIssue::class.java))
                            }
                        }
                    }
                } else if (value is ErrorResult) {
                    // The loader is hidden and the error message is shown.
                    e.loadingDialog.hide()
                    // When responseMessage is null, the fixed text "Unknown error" is shown
                    // instead.
                    Toast.makeText(
                        e,
                        value.responseMessage ?: "Unknown error",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (value is ApiDefaults) {
                    // This is the only result kind that shows the loader; the other two hide it.
                    e.loadingDialog.show()
                }
            }

            // Customer state result of a repeated request
            2 -> {
                // Same non-null cast as branch 1. The routing below follows branch 1, with the
                // differences noted at each step.
                val value = input as ApiResult
                if (value is SuccessResult) {
                    e.loadingDialog.hide()
                    val genericObj: ApiResult = value
                    // 1. If ApiDefaults: show loading
                    if (genericObj is ApiDefaults) {
                        e.loadingDialog.show()
                    }

                    //  2. If SuccessResult: handle success logic
                    else if (genericObj is SuccessResult) {
                        // The same CustomerStateResponse cast as branch 1, so any other payload
                        // type throws here.
                        val customerState = genericObj.data as CustomerStateResponse

                        val state = customerState.response?.data?.state

                        val atrWorkflowModuleStatus = customerState.response?.data?.atrWorkflowModuleStatus
                        // Defaults to an empty string rather than "Unknown", so an unnamed step
                        // shows "Unhandled Step: " with nothing after it.
                        val name = customerState.response?.data?.module?.name ?: ""

                        if (atrWorkflowModuleStatus == "ALLOWED") {
                            // Unlike branch 1, a null state goes straight into the when and
                            // matches no case, which also leaves the screen unchanged.
                            when (state) {
                                "TERMINATED" -> {
                                    e.cancelTimeout()
                                    e.loadingDialog.hide()
                                    // Ends on the rejection screen whatever the module name is;
                                    // this branch has no ACTIVE check.
                                    val intent =
                                        Intent(e, ActivityLoanRejection::class.java)
                                    e.startActivity(intent)
                                    e.finish()
                                }

                                "PROCESSING" -> {
                                    // Uses the same callbackPending field as branch 1. When both
                                    // handlers hold the same activity, a poll scheduled by either
                                    // branch blocks a second one from the other.
                                    if (!e.callbackPending) {
                                        e.handler.postDelayed(
                                            PollRunnable(
                                                21, e
                                            ).also { e.permissionTimeoutRunnable = it },
                                            5000L
                                        )
                                        e.callbackPending = true
                                    }
                                }

                                "WAITING_FOR_INPUT" -> {
                                    e.loadingDialog.hide()
                                    e.cancelTimeout()
                                    // The header lookup matches branch 1, but the id is only saved
                                    // to preferences here and is not sent to analytics.
                                    val headers: Map<String, String>? = genericObj.headers
                                    val userId = headers?.get("user-id")

                                    userId?.let { userIdValue ->
                                        val prefs: SharedPreferences =
                                            e.authPrefs.prefs
                                        prefs.edit { putString("userId", userIdValue) }
                                    }

                                    e.loadingDialog.hide()
                                    e.cancelTimeout()

                                    // Step names and destinations match branch 1, including the
                                    // two activity-backed display steps and the
                                    // navigateToLoanSteps fallback for the others.
                                    when (name) {
                                        "personal-details" -> {

                                            e.navigateToLoanSteps("personal-details", null)

                                        }

                                        "create-customer" -> {
                                            val intent =
                                                Intent(e, ActivityWelcome::class.java)
                                            e.startActivity(intent)
                                            e.finish()
                                        }

                                        "init-okyc" -> {
                                            e.navigateToLoanSteps(
                                                "init-okyc",
                                                customerState.response?.data?.module?.data?.captcha?.image
                                            )
                                        }

                                        "authenticate-okyc" -> {
                                            e.navigateToLoanSteps("authenticate-okyc", null)
                                        }


                                        "capture-bank-details" -> {

                                            val bankAccounts = customerState.response?.data?.module?.data?.bankAccounts

                                            // If bankAccounts exist
                                            if (bankAccounts != null && bankAccounts.isNotEmpty()) {
                                                SavedBankAccounts.accounts = bankAccounts
                                                val intent =
                                                    Intent(e, ActivityBankList::class.java)
                                                e.startActivity(intent)
                                            } else {
                                                // No bank accounts, go to manual entry screen
                                                e.startActivity(
                                                    Intent(
                                                        e,
                                                        ActivityBankAccountDetails::class.java
                                                    )
                                                )
                                            }

                                            e.finish()
                                        }

                                        "external-bre0" -> {
                                            e.submitLocation()
                                        }

                                        "aadhaar-details-display", "documents-upload", "confirm-pan", "loan-offer-display" -> {
                                            // Steps with their own screen get the module data; the others go through the loan steps
                                            val json = Gson().toJson(customerState.response?.data?.module?.data)
                                            val intent = when (name) {
                                                "loan-offer-display" -> Intent(e, ActivityLoanSelecter::class.java)
                                                "documents-upload" -> Intent(e, LoanAggrementActivity::class.java)
                                                else -> null
                                            }
                                            // Same null-intent fallback as branch 1: confirm-pan
                                            // and aadhaar-details-display reach
                                            // navigateToLoanSteps with the serialized module data.
                                            intent?.putExtra("data", json)?.let {
                                                e.startActivity(it)
                                                e.finish()
                                            } ?: e.navigateToLoanSteps(name, json)
                                        }

                                        "selfie" -> {
                                            e.navigateToLoanSteps("selfie", customerState.response?.data?.module?.data?.photo)
                                        }

                                        "external-fund-transfer" -> {
                                            val intent = Intent(e, ActivityFinalDisbursal::class.java)
                                            intent.putExtra("loan_status", "process")
                                            e.startActivity(intent)
                                            e.finish()
                                        }

                                        "fetch-pan" -> {
                                            // Passes the literal "invalid" as the step argument,
                                            // as branch 1 does.
                                            e.navigateToLoanSteps("fetch-pan", "invalid")
                                        }

                                        "digilocker-redirect" -> {
                                            val redirectUrl =
                                                customerState.response?.data?.module?.data?.redirectUrl

                                            e.navigateToLoanSteps(
                                                "digilocker-redirect",
                                                redirectUrl
                                            )
                                        }

                                        else -> {
                                            // Unknown names only show a toast. The loader is
                                            // already hidden and the timeout cancelled, so the
                                            // current screen stays as it is.
                                            Toast.makeText(
                                                e,
                                                "Unhandled Step: $name",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }
                                }

                                "WAITING_FOR_ERROR_RECOVERY" -> {
                                    e.cancelTimeout()
                                    e.loadingDialog.hide()
                                    // As in branch 1, a null message skips the dialog after the
                                    // timeout and loader are already handled.
                                    val messageText =
                                        customerState.response?.data?.module?.error?.message
                                    messageText?.let { message ->
                                        val messageTitle: String = e.resources.getString(R.string.title_ssl_check)
                                        // Same dialog setup as branch 1, except that
                                        // PermissionErrorAction receives 0 as its last argument.
                                        val onConfirm: () -> Unit = PermissionErrorAction(e, name, 0)

                                        val dialog = AttemptsDialog()
                                        val bundle = Bundle().apply {
                                            putInt("attemptsLeft", 4)
                                            putString("message", message)
                                            putString("messageTitle", messageTitle)
                                            putInt("currentAttempt", 1)
                                        }
                                        dialog.arguments = bundle

                                        dialog.onConfirm = onConfirm

                                        dialog.show(
                                            e.supportFragmentManager,
                                            "OtpErrorDialog"
                                        )
                                    }
                                }
                            }
                        } else {
                            // As in branch 1, only ATTR_SERVER_INTERRUPTED opens the technical
                            // issue screen, without finishing this activity.
                            when (atrWorkflowModuleStatus) {
                                "ATTR_SERVER_INTERRUPTED" -> {
                                    e.startActivity(
                                        Intent(e, ActivityTechnicalIssue::class.java)
                                    )
                                }
                            }
                        }
                    } else if (genericObj is ErrorResult) {
                        e.loadingDialog.hide()
                        val errorObj = genericObj
                        Toast.makeText(
                            e,
                            errorObj.responseMessage ?: "Unknown error",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else if (value is ErrorResult) {
                    // A top-level ErrorResult hides the loader and shows its message, with
                    // "Unknown error" as the fallback text.
                    e.loadingDialog.hide()
                    Toast.makeText(
                        e,
                        value.responseMessage ?: "Unknown error",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (value is ApiDefaults) {
                    e.loadingDialog.show()

                }

            }

            // Location update: stores the position and submits it once
            3 -> {
                // Non-null cast: a null location throws.
                val loc = input as Location
                // Coordinates are refreshed on every update, even after the first submission, so
                // the activity keeps the latest fix.
                e.latitude = loc.latitude
                e.longitude = loc.longitude
                // locationRequested makes the submission one-shot. The flag is set before
                // stopLocationUpdates and submitLocation, so an update that arrives afterwards
                // only refreshes the coordinates.
                if (!e.locationRequested) {
                    e.locationRequested = true
                    e.stopLocationUpdates()
                    // A missing or empty token is reported through ErrorReporter and shown as a
                    // toast. The flag stays true and updates are already stopped, so no later
                    // update in this handler retries the submission.
                    if (e.authToken.isNullOrEmpty()) {
                        ErrorReporter.captureMessage(
                            e.getString(R.string.error_token_missing),
                            e.getString(R.string.error_initial_state_text_challenge),
                        )
                        Toast.makeText(
                            e,
                            "Authentication token is missing!",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // submitLocation takes no arguments; the coordinates from this fix were
                        // stored on the same activity just above.
                        e.submitLocation()
                    }
                }
            }
            else -> {
                // Fallback for any caseIndex outside 0 to 3. It stores a non-null URL on the view
                // model with setOpenUrl rather than opening it; branch 0 is the one that launches
                // a URL and then calls resetUrl.
                val url = input as String
                e.viewModel.setOpenUrl(url)
            }
        }

    }
}
