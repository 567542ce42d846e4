package databinding

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.belvalix.R

/**
 * The views of the Aadhaar details screen (layout fragment_aadhaar_consent): the details, the
 * consent box, the confirm button and the "not my details" link.
 */
class FragmentAadhaarConsentBinding(
    val root: ScrollView,
    val ivAadhaarPhoto: ImageView,
    val tvName: TextView,
    val tvAadhaarNumber: TextView,
    val tvAddress: TextView,
    val consentCheckBox: CheckBox,
    val btnConfirm: Button,
    val tvChange: TextView
) {
    companion object {
        fun bind(view: View): FragmentAadhaarConsentBinding =
            FragmentAadhaarConsentBinding(
                view as ScrollView,
                view.findViewById(R.id.aadhaarPhoto),
                view.findViewById(R.id.aadhaarName),
                view.findViewById(R.id.aadhaarNumberText),
                view.findViewById(R.id.aadhaarAddress),
                view.findViewById(R.id.aadhaarConsentCheckBox),
                view.findViewById(R.id.aadhaarConfirmButton),
                view.findViewById(R.id.aadhaarChangeText)
            )
    }
}
