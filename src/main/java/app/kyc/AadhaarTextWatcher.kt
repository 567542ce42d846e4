package app.kyc

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Watches the Aadhaar number and captcha fields of AadharInitiateFragment: once the Aadhaar field
 * holds all 12 digits while it has focus, focus moves on to the captcha field.
 */
class AadhaarTextWatcher(
    private val aadhaarField: EditText,
    private val captchaField: EditText
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        if (aadhaarField.hasFocus() && aadhaarField.text.length == 12) {
            captchaField.requestFocus()
        }
    }
}
