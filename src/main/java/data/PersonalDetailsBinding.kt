/*
 * Wraps an already inflated personal-details view in typed fields. bind looks up each of the
 * fifteen child views by id, once, and stops with an error naming the first id it can't find, so a
 * layout missing a view fails at binding time instead of at first use.
 */
package data

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import androidx.viewbinding.ViewBindings
import com.belvalix.R

/**
 * View binding of the personal-details step (layout personal_details): the e-mail check, the
 * choice lists, the two references, the two confirmation boxes and the submit button.
 */
class PersonalDetailsBinding(
    val root: ScrollView,
    val emailInput: EditText,
    val verifyEmailButton: Button,
    val spinnerMaritalStatus: Spinner,
    val spinnerEmploymentType: Spinner,
    val spinnerIncomeRange: Spinner,
    val spinnerLoanPurpose: Spinner,
    val referenceNameOne: EditText,
    val referenceMobileOne: EditText,
    val spinnerRelationOne: Spinner,
    val referenceNameTwo: EditText,
    val referenceMobileTwo: EditText,
    val spinnerRelationTwo: Spinner,
    val checkBox: CheckBox,
    val checkBox1: CheckBox,
    val submitButton: Button
) {
    /** The e-mail check button, as the fragment names it. */
    val button: Button get() = verifyEmailButton

    /** The submit button, as the fragment names it. */
    val button1: Button get() = submitButton

    companion object {
        /**
         * bind does no inflation of its own; it searches only the children of the view it is
         * given, which must be the layout's ScrollView root or the cast below throws
         * ClassCastException.
         */
        fun bind(view: View): PersonalDetailsBinding {
            // T is inferred from the constructor parameter each call fills, and the
            // NullPointerException names the id's resource name, so the message points straight at
            // the missing layout entry.
            fun <T : View> find(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // The arguments must stay in constructor order: consent_details fills checkBox and
            // consent_references fills checkBox1, so swapping two ids of the same type would still
            // compile but wire the wrong view.
            return PersonalDetailsBinding(
                view as ScrollView,
                find(R.id.email_input),
                find(R.id.verify_email_button),
                find(R.id.spinner_marital_status),
                find(R.id.spinner_employment_type),
                find(R.id.spinner_income_range),
                find(R.id.spinner_loan_purpose),
                find(R.id.reference_name_one),
                find(R.id.reference_mobile_one),
                find(R.id.spinner_relation_one),
                find(R.id.reference_name_two),
                find(R.id.reference_mobile_two),
                find(R.id.spinner_relation_two),
                find(R.id.consent_details),
                find(R.id.consent_references),
                find(R.id.submit_button)
            )
        }
    }
}
