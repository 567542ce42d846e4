/*
 * Routes several Android callback interfaces through one object. The kind code given to the
 * constructor picks the branch, and the untyped delegate is cast to whatever that branch needs.
 * Inset callbacks pad the view by the reported insets and then pass the insets to an optional
 * function delegate. Success callbacks hand their value to a LocationUpdateHandler. Activity
 * results are split by kind across two repayment screens, a mobile number verification screen and
 * a general payment screen; the payment branches read a JSON response from the returned Intent,
 * then navigate, show a toast or report an error. A delegate that does not match its kind throws
 * ClassCastException at the cast.
 */
package app.collections

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import data.Analytics
import app.core.BusinessException
import app.core.ErrorReporter
import app.core.LocationUpdateHandler
import com.belvalix.R
import com.belvalix.ui.ActivityPaymentFailure
import com.belvalix.ui.ActivityPaymentSuccess
import com.belvalix.ui.ActivityRepayment
import com.belvalix.ui.ActivityRepaymentSummary
import com.belvalix.ui.MobileNumberActivity
import com.belvalix.ui.PaymentActivity
import com.google.android.gms.tasks.OnSuccessListener
import io.sentry.Sentry
import app.core.AppExceptionScope
import org.json.JSONObject
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

// Multiple interface wrappers live here.
class MultiplexedDispatcher(val kind: Int, val delegate: Any?) :
    OnApplyWindowInsetsListener, ActivityResultCallback<ActivityResult>, OnSuccessListener<Any?> {

    // From OnApplyWindowInsetsListener.
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Fetches the insets for the bit mask 135 as one Insets value holding left, top, right and
        // bottom sizes in pixels.
        val bars = insets.getInsets(135)
        // Padding is changed only when at least one side is nonzero, so a view with all-zero
        // insets keeps its existing padding; for example top 63 with the other sides 0 gives
        // padding (0, 63, 0, 0).
        if (bars.top > 0 || bars.bottom > 0 || bars.left > 0 || bars.right > 0) {
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        }
        // The delegate is optional: a null delegate skips the callback, while a non-null delegate
        // that is not a Function1 throws ClassCastException.
        @Suppress("UNCHECKED_CAST")
        (delegate as Function1<WindowInsetsCompat, Any?>?)?.invoke(insets)
        // Returning CONSUMED marks the insets as used up, so child views are not given them to
        // apply a second time.
        return WindowInsetsCompat.CONSUMED
    }

    // From OnSuccessListener.
    override fun onSuccess(value: Any?) {
        // Every branch casts the delegate to LocationUpdateHandler, so each kind reaches the same
        // handler with the raw success value.
        when (kind) {
            25 -> (delegate as LocationUpdateHandler).invoke(value)
            else -> (delegate as LocationUpdateHandler).invoke(value)
        }
    }

    // From ActivityResultCallback.
    override fun onActivityResult(result: ActivityResult) {
        // The kind decides which screen the delegate must be: 14 and 15 are the repayment screens,
        // 16 is OTP verification, and any other value expects a PaymentActivity.
        when (kind) {
            14 -> {
                val repaymentScreen = delegate as ActivityRepayment
                // A result with no data Intent does nothing at all, and the pay button keeps
                // whatever state it had.
                result.data?.let { payloadData ->
                    payloadData.getStringExtra("result")
                    // The payment_response extra carries the JSON text whose status field decides
                    // where the user goes next.
                    val payload = payloadData.getStringExtra("payment_response")
                    // Any exception thrown while parsing or navigating below lands in the catch,
                    // which re-enables the pay button and sends a report.
                    try {
                        // A null or empty payload is handled as a cancel: the button is enabled
                        // again so the user can retry, a message goes to ErrorReporter, and no
                        // other screen opens.
                        if (payload.isNullOrEmpty()) {
                            repaymentScreen.binding.payButton.setEnabled(true)
                            ErrorReporter.captureMessage(
                                repaymentScreen.getString(R.string.error_cancelled_by_user, "ActivityRepayment"),
                                repaymentScreen.getString(R.string.error_transaction_cancelled)
                            )
                        } else {
                            // JSONObject throws JSONException on text that is not a JSON object,
                            // for example a bare word, and the catch below handles that case.
                            val jsonRes = JSONObject(payload)
                            // optString with a default never throws, so a missing status matches
                            // neither named branch and ends in the failure branch.
                            val status = jsonRes.optString("status", "")
                            when {
                                // On success, two analytics events are logged, one plain and one
                                // tied to the screen's advertising id, before the success screen
                                // opens.
                                status == "success" -> {
                                    Analytics.logEvent("easebuzz_sdk_success")
                                    Analytics.logUserEvent(repaymentScreen, repaymentScreen.advertisingId.toString(), "easebuzz_sdk_success")
                                    // Calling finish after startActivity removes this screen from
                                    // the back stack, so Back from the result screen does not
                                    // return here.
                                    val intent = Intent(repaymentScreen, ActivityPaymentSuccess::class.java)
                                    // optString gives an empty value for an absent key rather than
                                    // throwing, so the next screen receives the amount, payment id
                                    // and time extras even when fields are missing.
                                    intent.putExtra("amount", jsonRes.optString("net_amount_debit"))
                                    intent.putExtra("easepayid", jsonRes.optString("easepayid"))
                                    intent.putExtra("time", jsonRes.optString("addedon"))
                                    repaymentScreen.startActivity(intent)
                                    repaymentScreen.finish()
                                }
                                // A user cancel is shown on the failure screen with the same three
                                // extras plus error_Message.
                                status == "userCancelled" -> {
                                    Analytics.logEvent("easebuzz_sdk_fail")
                                    Analytics.logUserEvent(repaymentScreen, repaymentScreen.advertisingId.toString(), "easebuzz_sdk_fail")
                                    val intent = Intent(repaymentScreen, ActivityPaymentFailure::class.java)
                                    intent.putExtra("amount", jsonRes.optString("net_amount_debit"))
                                    intent.putExtra("easepayid", jsonRes.optString("easepayid"))
                                    intent.putExtra("time", jsonRes.optString("addedon"))
                                    intent.putExtra("error_Message", jsonRes.optString("error_Message"))
                                    repaymentScreen.startActivity(intent)
                                    repaymentScreen.finish()
                                }
                                else -> {
                                    // Any other status also opens the failure screen with the same
                                    // four extras.
                                    Analytics.logEvent("easebuzz_sdk_fail")
                                    Analytics.logUserEvent(repaymentScreen, repaymentScreen.advertisingId.toString(), "easebuzz_sdk_fail")
                                    val intent = Intent(repaymentScreen, ActivityPaymentFailure::class.java)
                                    intent.putExtra("amount", jsonRes.optString("net_amount_debit"))
                                    intent.putExtra("easepayid", jsonRes.optString("easepayid"))
                                    intent.putExtra("time", jsonRes.optString("addedon"))
                                    intent.putExtra("error_Message", jsonRes.optString("error_Message"))
                                    repaymentScreen.startActivity(intent)
                                    repaymentScreen.finish()
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        // The button is enabled first so it stays usable even if building or
                        // sending the report fails.
                        repaymentScreen.binding.payButton.setEnabled(true)
                        // The report keeps the caught exception as its cause and formats that
                        // exception's message together with the screen name into the parsing-error
                        // string.
                        val businessException = BusinessException(
                            message = repaymentScreen.getString(
                                R.string.error_parsing_payment_response,
                                "ActivityRepayment",
                                exception.message
                            ),
                            operation = repaymentScreen.getString(R.string.error_transaction_error),
                            cause = exception
                        )
                        // Reporting is best effort; failures are ignored.
                        try {
                            // The user id is read from the private AppPrefs preferences, with a
                            // default used when no userId has been stored.
                            val userId = ErrorReporter.appContext
                                .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                                .getString("userId", "")
                            Sentry.captureException(businessException, AppExceptionScope(14, userId, businessException))
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
            // This branch runs the same steps as kind 14, but for ActivityRepaymentSummary, using
            // its own screen name in messages and a summary-specific error title.
            15 -> {
                val summaryScreen = delegate as ActivityRepaymentSummary
                result.data?.let { payloadData ->
                    payloadData.getStringExtra("result")
                    val payload = payloadData.getStringExtra("payment_response")
                    try {
                        if (payload.isNullOrEmpty()) {
                            summaryScreen.binding.payButton.setEnabled(true)
                            ErrorReporter.captureMessage(
                                summaryScreen.getString(R.string.error_cancelled_by_user, "ActivityRepaymentSummary"),
                                summaryScreen.getString(R.string.error_transaction_cancelled)
                            )
                        } else {
                            val jsonRes = JSONObject(payload)
                            val status = jsonRes.optString("status", "")
                            when {
                                status == "success" -> {
                                    Analytics.logEvent("easebuzz_sdk_success")
                                    Analytics.logUserEvent(summaryScreen, summaryScreen.advertisingId.toString(), "easebuzz_sdk_success")
                                    val intent = Intent(summaryScreen, ActivityPaymentSuccess::class.java)
                                    intent.putExtra("amount", jsonRes.optString("net_amount_debit"))
                                    intent.putExtra("easepayid", jsonRes.optString("easepayid"))
                                    intent.putExtra("time", jsonRes.optString("addedon"))
                                    summaryScreen.startActivity(intent)
                                    summaryScreen.finish()
                                }
                                status == "userCancelled" -> {
                                    Analytics.logEvent("easebuzz_sdk_fail")
                                    Analytics.logUserEvent(summaryScreen, summaryScreen.advertisingId.toString(), "easebuzz_sdk_fail")
                                    val intent = Intent(summaryScreen, ActivityPaymentFailure::class.java)
                                    intent.putExtra("amount", jsonRes.optString("net_amount_debit"))
                                    intent.putExtra("easepayid", jsonRes.optString("easepayid"))
                                    intent.putExtra("time", jsonRes.optString("addedon"))
                                    intent.putExtra("error_Message", jsonRes.optString("error_Message"))
                                    summaryScreen.startActivity(intent)
                                    summaryScreen.finish()
                                }
                                else -> {
                                    Analytics.logEvent("easebuzz_sdk_fail")
                                    Analytics.logUserEvent(summaryScreen, summaryScreen.advertisingId.toString(), "easebuzz_sdk_fail")
                                    val intent = Intent(summaryScreen, ActivityPaymentFailure::class.java)
                                    intent.putExtra("amount", jsonRes.optString("net_amount_debit"))
                                    intent.putExtra("easepayid", jsonRes.optString("easepayid"))
                                    intent.putExtra("time", jsonRes.optString("addedon"))
                                    intent.putExtra("error_Message", jsonRes.optString("error_Message"))
                                    summaryScreen.startActivity(intent)
                                    summaryScreen.finish()
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        summaryScreen.binding.payButton.setEnabled(true)
                        val businessException = BusinessException(
                            message = summaryScreen.getString(
                                R.string.error_parsing_payment_response,
                                "ActivityRepaymentSummary",
                                exception.message
                            ),
                            operation = summaryScreen.getString(R.string.error_transaction_error_summary),
                            cause = exception
                        )
                        // Reporting is best effort; failures are ignored.
                        try {
                            val userId = ErrorReporter.appContext
                                .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                                .getString("userId", "")
                            Sentry.captureException(businessException, AppExceptionScope(14, userId, businessException))
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
            // The verification screen closes only when the launched activity returned RESULT_OK;
            // any other code, including a cancel, keeps it open and shows a short toast.
            16 -> {
                val verificationScreen = delegate as MobileNumberActivity
                if (result.resultCode == Activity.RESULT_OK) {
                    verificationScreen.finish()
                } else {
                    Toast.makeText(verificationScreen, "OTP not verified", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                // Every kind not matched above lands here. The outcome is only shown as a toast,
                // and the payment screen stays open.
                val paymentScreen = delegate as PaymentActivity
                val returnedData = result.data
                // A result without a data Intent is ignored.
                if (returnedData != null) {
                    returnedData.getStringExtra("result")
                    val payload = returnedData.getStringExtra("payment_response")
                    try {
                        // An empty payload is reported as a cancel, but unlike the repayment
                        // branches no button is re-enabled and no toast appears.
                        if (payload.isNullOrEmpty()) {
                            ErrorReporter.captureMessage(
                                paymentScreen.getString(R.string.error_cancelled_by_user, "PaymentActivity"),
                                paymentScreen.getString(R.string.error_transaction_cancelled)
                            )
                        } else {
                            val resultObj = JSONObject(payload)
                            val status = resultObj.optString("status", "")
                            // There are three outcomes by status: success, userCancelled, and
                            // anything else, including a missing status, which shows the failure
                            // toast.
                            if (status == "success") Toast.makeText(paymentScreen, "Payment Successful \uD83C\uDF89", Toast.LENGTH_LONG).show()
                            else if (status == "userCancelled") Toast.makeText(paymentScreen, "Payment Cancelled", Toast.LENGTH_LONG).show()
                            else Toast.makeText(paymentScreen, "Payment Failed", Toast.LENGTH_LONG).show()
                        }
                    } catch (exception: Exception) {
                        // The operation here is the literal screen name rather than a string
                        // resource.
                        val businessException = BusinessException(
                            message = paymentScreen.getString(R.string.error_parsing_payment_response, "PaymentActivity", exception.message),
                            operation = "PaymentActivity",
                            cause = exception
                        )
                        // Reporting is best effort; failures are ignored.
                        try {
                            val userId = ErrorReporter.appContext
                                .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                                .getString("userId", "")
                            Sentry.captureException(businessException, AppExceptionScope(14, userId, businessException))
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
        }
    }
}
