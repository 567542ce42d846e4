/*
 * Handles the two buttons of the Aadhaar consent screen, chosen by kind: 0 confirms the number,
 * and any other kind denies it. Both paths log an analytics event and show the progress dialog.
 * They then send a ConfirmAadhaarwithOTPRequest carrying the owner's aadhaarNumber, with status
 * CONFIRMED or DENIED, through initiateAadharView. Only the confirm path first requires the
 * consent checkbox to be ticked.
 */
package app.kyc

import data.Analytics
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import app.core.ErrorReporter
import com.belvalix.R
import com.belvalix.models.ConfirmAadhaarwithOTPRequest

class ConsentClickListener(
    private val owner: AadhaarConsentFragment,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(it: View?) {
        when (kind) {
            0 -> {
                    with(owner.binding!!) {
                        // An unticked box stops here with a toast, before any logging, dialog or
                        // request.
                        if (!(consentCheckBox as CheckBox).isChecked) {
                            Toast.makeText(
                                owner.requireActivity(),
                                owner.resources.getString(R.string.checkbox_error_message),
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }

                        Analytics.logEvent("my_aadhaar_button_clicked")
                        // toString on a null advertisingId gives the text "null", so the event is
                        // still logged.
                        Analytics.logUserEvent(owner.requireActivity(), owner.advertisingId.toString(), "my_aadhaar_button_clicked")
                        // The dialog is shown before the token check, so it also appears on the
                        // missing-token path.
                        ErrorReporter.showProgressDialog(owner.parentFragmentManager)

                        val token = owner.authToken
                        // The request is sent only with a non-null token; otherwise a toast
                        // reports it.
                        if (token != null) {
                            val request = ConfirmAadhaarwithOTPRequest()
                            request.aadhaar = owner.aadhaarNumber
                            request.status = "CONFIRMED"
                            owner.viewModel.initiateAadharView(token, request)
                        } else {
                            owner.showToast("Missing Auth Token")
                        }
                    }
                }
            else -> {
                    // Denial is not gated by the checkbox; it goes straight to logging and the
                    // DENIED request.
                    Analytics.logEvent("not_my_aadhaar_button_clicked")
                    Analytics.logUserEvent(owner.requireActivity(), owner.advertisingId.toString(), "not_my_aadhaar_button_clicked")
                    ErrorReporter.showProgressDialog(owner.parentFragmentManager)
                    val token = owner.authToken
                    if (token != null) {
                        val request = ConfirmAadhaarwithOTPRequest()
                        request.aadhaar = owner.aadhaarNumber
                        request.status = "DENIED"
                        owner.viewModel.initiateAadharView(token, request)
                    } else {
                        owner.showToast("Missing Auth Token")
                    }
                }
        }
    }
}
