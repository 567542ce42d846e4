/*
 * Hides the soft keyboard and clears focus from a text field once its text reaches exactly 10
 * characters. Only afterTextChanged acts: beforeTextChanged and onTextChanged do nothing in any
 * mode, and mode 2 or any other value does nothing at all.
 */
package app.kyc

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.belvalix.ui.MobileNumberActivity
import com.belvalix.utils.NoSuggestionsEditText

/**
 * The mode decides what target must be: 0 a PanVerificationFragment, 1 a MobileNumberActivity. A
 * mismatched target throws on the cast.
 */
class InputTextWatcher(
    val mode: Int,
    val target: Any
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        when (mode) {
            0 -> {

            }
            1 -> {

            }
            2 -> {

            }
             else -> {}
        }
    }


    /**
     * No mode reacts while text changes.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (mode) {
            0 -> {

            }
            1 -> {

            }
        }
    }


    /**
     * The test is == 10, so typing the tenth character or deleting from 11 down to 10 closes the
     * keyboard, while pasting 11 characters at once leaves it open.
     */
    override fun afterTextChanged(s: Editable?) {
        when (mode) {
            0 -> {
                if (s?.length== 10) {
                    // In mode 0 the keyboard service comes from the fragment's host activity;
                    // requireActivity throws if the fragment is not attached.
                    val activity = target as PanVerificationFragment
                    val imm=
                        activity.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow((activity.binding.editText as EditText).windowToken, 0)
                    (activity.binding.editText as EditText).clearFocus()
                }
            }

            1 -> {
                if (s?.length == 10) {
                    // Mode 1 takes the service from the activity itself and casts its field to
                    // NoSuggestionsEditText instead of EditText.
                    val activity =target as MobileNumberActivity
                    // Hide keyboard
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow((activity.binding.editText as NoSuggestionsEditText).windowToken, 0)

                    // Clear focus from edit text
                    (activity.binding.editText as NoSuggestionsEditText).clearFocus()

                }
            }
            2 -> {
            }
            else -> {
            }
        }
    }
}
