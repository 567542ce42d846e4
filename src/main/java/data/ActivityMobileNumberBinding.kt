package data

import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvalix.R
import com.belvalix.utils.NoSuggestionsEditText

/**
 * The views of the mobile number screen (layout activity_mobile_number): the number field, the
 * consent box and the send-code button.
 */
class ActivityMobileNumberBinding(
    val root: ConstraintLayout,
    val etMobileNumber: NoSuggestionsEditText,
    val checkboxConfirm: CheckBox,
    val tvSendACode: TextView
) {
    /** The number field, as the text watcher and the click and result handlers name it. */
    val editText: NoSuggestionsEditText get() = etMobileNumber
    val inputField: NoSuggestionsEditText get() = etMobileNumber
    val mobileNumberInput: NoSuggestionsEditText get() = etMobileNumber

    /** The consent box, as the click handler names it. */
    val consentCheckBox: CheckBox get() = checkboxConfirm

    /** The send-code button, as the click and result handlers name it. */
    val submitButton: TextView get() = tvSendACode
    val sendButton: TextView get() = tvSendACode

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMobileNumberBinding {
            val view = inflater.inflate(R.layout.activity_mobile_number, null, false) as ConstraintLayout
            return ActivityMobileNumberBinding(
                view,
                view.findViewById(R.id.etMobileNumber),
                view.findViewById(R.id.checkboxConfirm),
                view.findViewById(R.id.tvSendACode)
            )
        }
    }
}
