/*
 * Moves focus across a row of one-character input boxes as the user types or deletes, and hides
 * the soft keyboard once the last box is filled. Each box gets its own watcher, which holds its
 * index, the shared collection of boxes and the screen that owns them. Only afterTextChanged acts,
 * so focus shifts after the edit is already in the text. Mode 1 expects a List of boxes owned by a
 * fragment, and any other mode expects an Array of boxes owned by an OTPActivity.
 */
package app.support

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import app.kyc.AadhaarOtpFragment
import com.belvalix.ui.OTPActivity

/**
 * `lastLineCount` holds this field's index within `target` (modes 1 and 2).
 */
class InputFieldWatcher(
    var lastLineCount: Int,
    val mode: Int,
    val target: Any,
    val owner: Any
) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        val ownerGuard = owner
        val targetGuard = target
        when (mode) {
            1 -> {
                // This cast checks only that target is a List. The element type is not checked
                // until a value returned by get is used as an EditText.
                val editTextList = targetGuard as List<EditText>
                var i = lastLineCount
                // With six boxes, typing one character in box 2 focuses box 3 and clearing box 2
                // focuses box 1. A null editable matches neither test and falls through to the
                // else branch.
                if (editable?.length == 1 && i < (editTextList.size - 1)) {
                    editTextList.get(i + 1).requestFocus()
                } else if (editable?.length == 0 && i > 0) {
                    editTextList.get(i - 1).requestFocus()
                } else {
                    i = lastLineCount
                    // The keyboard is hidden only when the edited box is the last one and neither
                    // focus move applied, for example after one character is typed into box 5 of
                    // six.
                    if (i == editTextList.size - 1) {
                        val fragment = ownerGuard as AadhaarOtpFragment
                        val requireActivity = fragment.requireActivity()
                        val currentFocus = requireActivity.getCurrentFocus()
                        // Without a focused view there is no window token to pass, so the keyboard
                        // is left as it is.
                        if (currentFocus != null) {
                            val systemService = requireActivity.getSystemService("input_method")
                            val inputMethodManager = systemService as InputMethodManager
                            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0)
                        }
                    }
                }
            }

            else -> {
                val editTexts = targetGuard as Array<EditText>
                val i = lastLineCount
                // Unlike mode 1, only a length of exactly 1 moves focus forward or hides the
                // keyboard. A longer paste leaves focus where it is.
                if (editable?.length == 1) {
                    if (i < editTexts.size - 1) {
                        editTexts[i + 1].requestFocus()
                    } else {
                        val otpActivity = ownerGuard as OTPActivity
                        val currentFocus = otpActivity.getCurrentFocus()
                        if (currentFocus != null) {
                            val systemService = otpActivity.getSystemService("input_method")
                            val inputMethodManager = systemService as InputMethodManager
                            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0)
                        }
                    }
                } else if (editable?.length == 0 && i > 0) {
                    editTexts[i - 1].requestFocus()
                }
            }
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
        val mode = this.mode
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        val mode = this.mode
    }

    private fun beforeTextChangedD(start: Int, count: Int, after: Int, charSequence: CharSequence?) {}
    private fun beforeTextChangedE(start: Int, count: Int, after: Int, charSequence: CharSequence?) {}
    private fun beforeTextChangedF(start: Int, count: Int, after: Int, charSequence: CharSequence?) {}

    private fun onTextChangedA(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}
    private fun onTextChangedB(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}
    private fun onTextChangedC(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}
}
