/*
 * Turns result events into UI changes on a PersonalDetailsFragment, choosing a handler by the
 * integer kind fixed at construction. Kind 0 fills the fragment's dropdowns from loan metadata,
 * and kind 1 applies an email verification result. Every other kind reads a customer workflow
 * state and then keeps waiting, shows a retry dialog, or opens another activity and finishes the
 * current one. Each branch takes the payload with getContentIfNotHandled and dispatches on
 * SuccessResult, ErrorResult or, for the state kinds, ApiDefaults. All shared state lives on the
 * fragment: its binding, option lists, stateFlag, the job started by requestDummyData, and a
 * progress dialog found by its tag.
 */
package app.kyc

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import api.ApiDefaults
import api.ErrorResult
import api.SuccessResult
import app.core.AttemptsDialog
import app.core.ProgressDialogFragment
import app.core.ResultEvent
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.EmailValidationResponse
import com.belvalix.models.LoanMetaDataResponse
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityLoanSelecter
import com.belvalix.ui.ActivityTechnicalIssue
import com.google.gson.Gson

/**
 * Implements the function type (ResultEvent<*>) -> Unit, so an instance works anywhere a plain
 * callback over result events is expected. The fragment and kind are held for the observer's whole
 * life. Every handler writes to fragment.binding through !!, so the binding must be non-null
 * whenever an event arrives, or the call throws NullPointerException.
 */
class StateObserver(private val fragment: PersonalDetailsFragment, private val kind: Int) : (ResultEvent<*>) -> Unit {
    /**
     * The same instance handles every event for its kind, so anything carried from one call to the
     * next is stored on the fragment, not here.
     */
    override fun invoke(event: ResultEvent<*>) {
        // Kind 0 is metadata, 1 is email verification, and 2 and 3 are customer state. Any other
        // value, negatives included, reaches the final else, which handles customer state the same
        // way as 2 and 3.
        when (kind) {
            0 -> {
                // A null result matches none of the is checks and falls to the empty else, so an
                // event that yields no content changes nothing.
                val result = event.getContentIfNotHandled()

                when (result) {
                    is SuccessResult -> {
                        // The progress dialog is looked up by tag in the parent fragment manager.
                        // The safe cast turns a missing or differently typed fragment into a no-op
                        // instead of a crash.
                        val progressDialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                        progressDialog?.dismiss()
                        // Precondition: a success for this kind must carry a LoanMetaDataResponse,
                        // since the unchecked as throws ClassCastException for any other payload.
                        // If res.data is null, the dialog is still dismissed but no spinner gets
                        // an adapter.
                        val res = result.data as LoanMetaDataResponse
                        res.data?.let {

                            // *** Marital Status Dropdown Setup ***
                            fragment.bankOptions = it.maritalStatus
                            // fragment.bankOptions holds the marital status items in the same
                            // order as the labels mapped from them, so spinner position i refers
                            // to element i of that list. Changing one without the other breaks
                            // that pairing.
                            ArrayAdapter(fragment.requireContext(), R.layout.spinner_item, it.maritalStatus.map { item -> item.value }).apply {
                                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                fragment.binding!!.spinnerMaritalStatus.adapter = this
                            }

                            // *** Employment Type Dropdown Setup ***
                            fragment.cityOptions = it.employmentType
                            // The same pairing applies here: fragment.cityOptions keeps the
                            // employment type items whose value fields become the labels, index
                            // for index.
                            ArrayAdapter(fragment.requireContext(), R.layout.spinner_item, it.employmentType.map { item -> item.value }).apply {
                                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                fragment.binding!!.spinnerEmploymentType.adapter = this
                            }

                            // *** Income Range Dropdown Setup ***
                            fragment.incomeRangeList = it.monthlyIncomeRange

                            // The labels are read from fragment.incomeRangeList after it is
                            // assigned, so the adapter and the stored list hold the same items in
                            // the same order.
                            ArrayAdapter(fragment.requireContext(), R.layout.spinner_item, fragment.incomeRangeList.map { item -> item.value }).apply {
                                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                fragment.binding!!.spinnerIncomeRange.adapter = this

                                // Each metadata success attaches a new
                                // SpinnerItemSelectedListener, which replaces any earlier one.
                                // Only the income range spinner gets a listener in this handler.
                                fragment.binding!!.spinnerIncomeRange.onItemSelectedListener = SpinnerItemSelectedListener()

                            }

                            // *** Loan Purpose Dropdown Setup ***
                            ArrayAdapter(fragment.requireContext(), R.layout.spinner_item, it.loanPurpose).apply {
                                // The loan purpose items go to the adapter as they are, and no
                                // copy is kept on the fragment. ArrayAdapter shows each item's
                                // toString() text, so positions can only be mapped back through
                                // the adapter itself.
                                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                fragment.binding!!.spinnerLoanPurpose.adapter = this
                            }

                            // *** Relation Dropdown Setup ***
                            val relationOptions = listOf("Father", "Mother", "Friend", "Spouse", "Sibling", "Others")
                            // The relation labels are fixed in code, not taken from the metadata.
                            // Both relation spinners offer the same six choices, in this order.
                            ArrayAdapter(fragment.requireContext(), R.layout.spinner_item, relationOptions).apply {
                                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                fragment.binding!!.spinnerRelationOne.adapter = this
                            }

                            // The second relation spinner gets its own adapter over the same list,
                            // with the same item and dropdown layouts as the first.
                            ArrayAdapter(fragment.requireContext(), R.layout.spinner_item, relationOptions).apply {
                                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                fragment.binding!!.spinnerRelationTwo.adapter = this
                            }
                        }
                    }

                    is ErrorResult -> {
                        // On failure the dialog is dismissed the same way, and the server message
                        // is shown, or "Unknown error" when responseMessage is null.
                        val progressDialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                        progressDialog?.dismiss()
                        fragment.showSnackbar(
                            result.responseMessage ?: "Unknown error"
                        )
                    }

                    else -> {

                    }
                }
            }

            1 -> {
                // The when subject binds the result directly. As in kind 0, a null result reaches
                // the empty else.
                when (val result = event.getContentIfNotHandled()) {
                    is SuccessResult -> {
                        val progressDialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                        progressDialog?.dismiss()
                        // Precondition: the payload must be an EmailValidationResponse, or the
                        // cast throws.
                        val res = result.data as EmailValidationResponse

                        // Only an explicit true counts as verified. Both false and null take the
                        // else branch and show the failure string.
                        if(res.isVerified == true) {
                            // fragment.stateFlag is set before the field is locked. Nothing in
                            // this class ever sets it back to false, so a later failed check
                            // leaves it true.
                            fragment.stateFlag = true
                            with(fragment.binding) {
                                // Disabling the input, removing its focusability and hiding the
                                // cursor together stop the verified address from being edited. The
                                // verify button is then disabled and relabelled so it cannot be
                                // pressed again.
                                this!!.emailInput.isEnabled = false
                                this.emailInput.isFocusable = false
                                this.emailInput.isCursorVisible = false
                                this.verifyEmailButton.isEnabled = false
                                this.verifyEmailButton.text = fragment.resources.getString(R.string.email_verified)
                            }
                        } else{
                            fragment.showSnackbar(
                                fragment.resources.getString(R.string.email_verification_failed)
                            )
                        }
                    }

                    is ErrorResult -> {
                        val progressDialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                        progressDialog?.dismiss()
                        // The error message is passed to showSnackbar as received, after the
                        // dialog is dismissed.
                        fragment.showSnackbar(
                            result.responseMessage
                        )
                    }

                    else -> {

                    }
                }
            }

            // Customer state handler for kind 2. Kind 3 and the final else repeat it, differing
            // only in the third argument given to ErrorMessageLambda.
            2 -> when (val result = event.getContentIfNotHandled()) {

                is SuccessResult -> {
                    // Any success re-enables submit before the payload is read. The button is
                    // therefore usable again even when the status matches neither branch below.
                    fragment.binding!!.submitButton.isEnabled = true

                    // Precondition: the payload must be a CustomerStateResponse. Each nested field
                    // is read with safe calls, so a missing level yields null, and moduleName
                    // falls back to "".
                    val data = result.data as CustomerStateResponse
                    val state = data.response?.data?.state
                    val moduleName = data.response?.data?.module?.name ?: ""
                    val atrWorkflowModuleStatus = data.response?.data?.atrWorkflowModuleStatus

                    // Only two statuses lead to any action. Any other value, null included, leaves
                    // the screen as it is apart from the re-enabled button, and the progress
                    // dialog is not touched.
                    when (atrWorkflowModuleStatus) {
                        "ALLOWED" -> {
                            // Under "ALLOWED", the workflow state decides the step. A state
                            // outside the four listed, or null, does nothing.
                            when (state) {
                                "WAITING_FOR_INPUT" -> {
                                    // Waiting for input ends the wait: the dialog is dismissed,
                                    // and the job started by requestDummyData is cancelled, so no
                                    // further state requests come from it.
                                    fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment")
                                        .let {
                                            if (it is ProgressDialogFragment) {
                                                it.dismiss()
                                            }
                                        }
                                    fragment.cancelDummyDataJob()
                                    // "personal-details" is the module this fragment already
                                    // shows, so this case needs no more than the dismissal and
                                    // cancellation above.
                                    when (moduleName) {
                                        "personal-details" -> {
                                        }

                                        "loan-offer-display" -> {
                                            // Gson.toJson returns the text null instead of a null
                                            // reference when the module data is missing, so the
                                            // "data" extra is always set. Finishing the activity
                                            // takes the current screen off the back stack.
                                            val intent = Intent(fragment.requireActivity(), ActivityLoanSelecter::class.java)
                                            val c = Gson()
                                            c.toJson(data.response?.data?.module?.data)?.let { json ->
                                                intent.putExtra("data", json)
                                            }
                                            fragment.startActivity(intent)
                                            fragment.requireActivity().finish()
                                        }

                                        else -> fragment.showSnackbar("Unhandled Step: $moduleName")
                                    }
                                }

                                "PROCESSING" -> {
                                    // Processing keeps the dialog open and calls requestDummyData
                                    // without cancelling anything. Every other state cancels that
                                    // job first.
                                    fragment.requestDummyData()
                                }

                                "WAITING_FOR_ERROR_RECOVERY" -> {
                                    fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment")
                                        .let {
                                            if (it is ProgressDialogFragment) {
                                                it.dismiss()
                                            }
                                        }
                                    fragment.cancelDummyDataJob()

                                    // If the module carries no error message, the dialog is
                                    // dismissed and the job is cancelled, but no retry dialog
                                    // appears.
                                    data.response?.data?.module?.error?.message?.let {
                                        val activity = fragment.requireActivity()
                                        val messageTitle = fragment.resources.getString(R.string.app_name)
                                        val attemptsDialog = AttemptsDialog()
                                        // attemptsLeft and currentAttempt are passed as fixed
                                        // values every time. The title is the app_name string.
                                        attemptsDialog.arguments = Bundle().apply {
                                            putInt("attemptsLeft", 4)
                                            putString("message", it)
                                            putString("messageTitle", messageTitle)
                                            putInt("currentAttempt", 1)
                                        }
                                        // The retry callback receives the module name and tag 0.
                                        // Kind 3 passes 1 and the final else passes 2.
                                        attemptsDialog.onRetryClick = ErrorMessageLambda(fragment, moduleName, 0)
                                        // The retry dialog goes on the activity's
                                        // supportFragmentManager under tag "OtpErrorDialog", not
                                        // on the parent fragment manager used for the progress
                                        // dialog.
                                        attemptsDialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                    }
                                }

                                "TERMINATED" -> {
                                    fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment")
                                        .let {
                                            if (it is ProgressDialogFragment) {
                                                it.dismiss()
                                            }
                                        }
                                    fragment.cancelDummyDataJob()
                                    // A terminated workflow dismisses the dialog, cancels the job,
                                    // then opens the rejection screen and finishes this activity.
                                    val intent = Intent(fragment.requireActivity(), ActivityLoanRejection::class.java)
                                    fragment.startActivity(intent)
                                    fragment.requireActivity().finish()
                                }

                                else -> {
                                }
                            }
                        }

                        "ATTR_SERVER_INTERRUPTED" -> {
                            // An interrupted server opens the technical issue screen without
                            // dismissing the dialog or cancelling the job first, then finishes the
                            // activity.
                            val intent = Intent(fragment.requireContext(), ActivityTechnicalIssue::class.java)
                            fragment.startActivity(intent)
                            fragment.requireActivity().finish()
                        }

                    }
                }

                is ErrorResult -> {
                    // A failed state request re-enables submit, dismisses the dialog, and shows
                    // the message, or "Unknown error" when it is null.
                    fragment.binding!!.submitButton.isEnabled = true
                    fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment").let {
                        if (it is ProgressDialogFragment) {
                            it.dismiss()
                        }
                    }
                    fragment.showSnackbar(result.responseMessage ?: "Unknown error")
                }

                is ApiDefaults -> {
                    // ApiDefaults disables submit and leaves the dialog alone. The next success or
                    // error re-enables the button.
                    fragment.binding!!.submitButton.isEnabled = false
                }

                else -> {
                    // Unexpected result
                }
            }

            // Kind 3 handles state exactly as kind 2 does, except that it passes tag 1 to the
            // retry callback.
            3 -> when (val result = event.getContentIfNotHandled()) {

                is SuccessResult -> {
                    fragment.binding!!.submitButton.isEnabled = true

                    // Same precondition and null handling as kind 2: the payload must be a
                    // CustomerStateResponse, and moduleName defaults to "".
                    val data = result.data as CustomerStateResponse
                    val state = data.response?.data?.state
                    val moduleName = data.response?.data?.module?.name ?: ""
                    val atrWorkflowModuleStatus = data.response?.data?.atrWorkflowModuleStatus

                    when (atrWorkflowModuleStatus) {
                        "ALLOWED" -> {
                            when (state) {
                                "WAITING_FOR_INPUT" -> {
                                    fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment")
                                        .let {
                                            if (it is ProgressDialogFragment) {
                                                it.dismiss()
                                            }
                                        }
                                    // Cancelling here stops the requestDummyData job once input is
                                    // needed, as in kind 2.
                                    fragment.cancelDummyDataJob()
                                    when (moduleName) {
                                        "personal-details" -> {
                                        }

                                        "loan-offer-display" -> {
                                            val intent = Intent(fragment.requireActivity(), ActivityLoanSelecter::class.java)
                                            val c = Gson()
                                            // Gson writes the text null for missing module data,
                                            // so the extra is always present.
                                            c.toJson(data.response?.data?.module?.data)?.let { json ->
                                                intent.putExtra("data", json)
                                            }
                                            fragment.startActivity(intent)
                                            fragment.requireActivity().finish()
                                        }

                                        else -> fragment.showSnackbar("Unhandled Step: $moduleName")
                                    }
                                }

                                "PROCESSING" -> {
                                    // Processing leaves the dialog open and the job running.
                                    fragment.requestDummyData()
                                }

                                "WAITING_FOR_ERROR_RECOVERY" -> {
                                    fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment")
                                        .let {
                                            if (it is ProgressDialogFragment) {
                                                it.dismiss()
                                            }
                                        }
                                    fragment.cancelDummyDataJob()

                                    data.response?.data?.module?.error?.message?.let {
                                        val activity = fragment.requireActivity()
                                        val messageTitle = fragment.resources.getString(R.string.app_name)
                                        val attemptsDialog = AttemptsDialog()
                                        attemptsDialog.arguments = Bundle().apply {
                                            putInt("attemptsLeft", 4)
                                            putString("message", it)
                                            putString("messageTitle", messageTitle)
                                            putInt("currentAttempt", 1)
                                        }
                                        // Tag 1 marks a retry that comes from this kind.
                                        attemptsDialog.onRetryClick = ErrorMessageLambda(fragment, moduleName, 1)
                                        attemptsDialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                    }
                                }

                                "TERMINATED" -> {
                                    fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment")
                                        .let {
                                            if (it is ProgressDialogFragment) {
                                                it.dismiss()
                                            }
                                        }
                                    fragment.cancelDummyDataJob()
                                    // The rejection screen replaces this activity.
                                    val intent = Intent(fragment.requireActivity(), ActivityLoanRejection::class.java)
                                    fragment.startActivity(intent)
                                    fragment.requireActivity().finish()
                                }

                                else -> {
                                }
                            }
                        }

                        "ATTR_SERVER_INTERRUPTED" -> {
                            // The technical issue screen replaces this activity, and the dialog
                            // and job are not touched first.
                            val intent = Intent(fragment.requireContext(), ActivityTechnicalIssue::class.java)
                            fragment.startActivity(intent)
                            fragment.requireActivity().finish()
                        }

                    }
                }

                is ErrorResult -> {
                    // The error path is the same as in kind 2.
                    fragment.binding!!.submitButton.isEnabled = true
                    fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment").let {
                        if (it is ProgressDialogFragment) {
                            it.dismiss()
                        }
                    }
                    fragment.showSnackbar(result.responseMessage ?: "Unknown error")
                }

                is ApiDefaults -> {
                    // The button stays disabled until a later success or error arrives.
                    fragment.binding!!.submitButton.isEnabled = false
                }

                else -> {
                    // Unexpected result
                }
            }

            else -> when (val result = event.getContentIfNotHandled()) {

                is SuccessResult -> {
                    // The final else covers every kind other than 0 to 3 and mirrors kind 2,
                    // except for tag 2 in the retry callback.
                    fragment.binding!!.submitButton.isEnabled = true

                    // The payload must be a CustomerStateResponse, or the cast throws.
                    val data = result.data as CustomerStateResponse
                    val state = data.response?.data?.state
                    val moduleName = data.response?.data?.module?.name ?: ""
                    val atrWorkflowModuleStatus = data.response?.data?.atrWorkflowModuleStatus

                    when (atrWorkflowModuleStatus) {
                        "ALLOWED" -> {
                            when (state) {
                                "WAITING_FOR_INPUT" -> {
                                    fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment")
                                        .let {
                                            if (it is ProgressDialogFragment) {
                                                it.dismiss()
                                            }
                                        }
                                    // Cancelling stops the requestDummyData job once input is
                                    // needed.
                                    fragment.cancelDummyDataJob()
                                    when (moduleName) {
                                        "personal-details" -> {
                                        }

                                        "loan-offer-display" -> {
                                            val intent = Intent(fragment.requireActivity(), ActivityLoanSelecter::class.java)
                                            val c = Gson()
                                            // Because Gson returns the text null for missing
                                            // module data, the "data" extra is always set.
                                            c.toJson(data.response?.data?.module?.data)?.let { json ->
                                                intent.putExtra("data", json)
                                            }
                                            fragment.startActivity(intent)
                                            fragment.requireActivity().finish()
                                        }

                                        else -> fragment.showSnackbar("Unhandled Step: $moduleName")
                                    }
                                }

                                "PROCESSING" -> {
                                    // Processing keeps waiting, with the dialog open and the job
                                    // running.
                                    fragment.requestDummyData()
                                }

                                "WAITING_FOR_ERROR_RECOVERY" -> {
                                    fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment")
                                        .let {
                                            if (it is ProgressDialogFragment) {
                                                it.dismiss()
                                            }
                                        }
                                    fragment.cancelDummyDataJob()

                                    // Without an error message, nothing is shown after the dialog
                                    // is dismissed and the job is cancelled.
                                    data.response?.data?.module?.error?.message?.let {
                                        val activity = fragment.requireActivity()
                                        val messageTitle = fragment.resources.getString(R.string.app_name)
                                        val attemptsDialog = AttemptsDialog()
                                        attemptsDialog.arguments = Bundle().apply {
                                            putInt("attemptsLeft", 4)
                                            putString("message", it)
                                            putString("messageTitle", messageTitle)
                                            putInt("currentAttempt", 1)
                                        }
                                        // Tag 2 identifies retries that come from this branch.
                                        attemptsDialog.onRetryClick = ErrorMessageLambda(fragment, moduleName, 2)
                                        attemptsDialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                    }
                                }

                                "TERMINATED" -> {
                                    fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment")
                                        .let {
                                            if (it is ProgressDialogFragment) {
                                                it.dismiss()
                                            }
                                        }
                                    fragment.cancelDummyDataJob()
                                    // A terminated workflow opens the rejection screen and
                                    // finishes the activity.
                                    val intent = Intent(fragment.requireActivity(), ActivityLoanRejection::class.java)
                                    fragment.startActivity(intent)
                                    fragment.requireActivity().finish()
                                }

                                else -> {
                                }
                            }
                        }

                        "ATTR_SERVER_INTERRUPTED" -> {
                            // An interrupted server opens the technical issue screen and finishes
                            // the activity.
                            val intent = Intent(fragment.requireContext(), ActivityTechnicalIssue::class.java)
                            fragment.startActivity(intent)
                            fragment.requireActivity().finish()
                        }

                    }
                }

                is ErrorResult -> {
                    // A failed state request re-enables submit, dismisses the dialog, and falls
                    // back to "Unknown error" when the message is null.
                    fragment.binding!!.submitButton.isEnabled = true
                    fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment").let {
                        if (it is ProgressDialogFragment) {
                            it.dismiss()
                        }
                    }
                    fragment.showSnackbar(result.responseMessage ?: "Unknown error")
                }

                is ApiDefaults -> {
                    // ApiDefaults disables submit until the next success or error arrives.
                    fragment.binding!!.submitButton.isEnabled = false
                }

                else -> {
                    // Unexpected result
                }
            }
        }
    }
}
