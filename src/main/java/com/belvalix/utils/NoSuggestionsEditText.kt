/*
 * Phone-number text field that blocks context-menu paste, long-press selection, keyboard
 * suggestions, personalized IME learning and autofill for itself and its descendants.
 */
package com.belvalix.utils

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

class NoSuggestionsEditText(
    context: Context, attrs: AttributeSet?
) : TextInputEditText(context, attrs) {

    /**
     * Returning false for both paste ids drops the action. Every other menu item goes to the
     * default handling.
     */
    override fun onTextContextMenuItem(id: Int): Boolean {
        return when (id) {
            android.R.id.paste,
            android.R.id.pasteAsPlainText -> false
            else -> super.onTextContextMenuItem(id)
        }
    }

    override fun isSuggestionsEnabled(): Boolean = false

    init {
        isLongClickable = false
        setTextIsSelectable(false)
        setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
        setAutofillHints(null)

        // The init block runs after the superclass constructor, so this replaces any inputType set
        // through XML attributes.
        inputType = android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                android.text.InputType.TYPE_CLASS_PHONE

        imeOptions = android.view.inputmethod.EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING
    }

    override fun getAutofillType(): Int = AUTOFILL_TYPE_NONE
}
