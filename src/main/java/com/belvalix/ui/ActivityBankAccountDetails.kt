/*
 * Collects a bank account (bank name, account number typed twice, IFSC code and a terms checkbox),
 * checks it, and asks PannydropViewModel to start a verification with an AccountRequest. onCreate
 * binds the views, reads an auth token and an advertising id from the "AppPrefs" preferences, and
 * registers four LiveData observers, each routed to a BankDetailsStateHandler with its own index.
 * It then requests the bank list using the token. redirectToSetAutoDebit checks the fields in a
 * fixed order and stops at the first failure. launchBankFetch and cancelFetch keep at most one
 * polling coroutine alive in job, and onDestroy cancels it and dismisses the loading dialog.
 */
package com.belvalix.ui

import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.ui.callbacks.BankAccountStatePoller
import app.ui.callbacks.BankDetailsStateHandler
import com.belvalix.R
import com.belvalix.models.AccountDetails
import com.belvalix.models.AccountRequest
import com.belvalix.viewmodel.PannydropViewModel
import data.Analytics
import dagger.hilt.android.AndroidEntryPoint
import dialogs.LoadingDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.kyc.ObserverAdapter
import messages.MessageSnackbar
import app.tasks.ActivityBankAccountDetailsBinding
import androidx.viewbinding.ViewBindings as ViewFinder

@AndroidEntryPoint
class ActivityBankAccountDetails : Hilt_ActivityBankAccountDetails() {
    lateinit var binding: ActivityBankAccountDetailsBinding
    lateinit var loadingDialog: LoadingDialog
    /**
     * Because getString is given a default, a missing key yields that default rather than null, so
     * the ?.let calls below still run.
     */
    var authToken: String? = null
    val viewModel: PannydropViewModel by viewModels()
    /**
     * Starts empty and is only read here, by the bank-name check; nothing in this class assigns
     * it, so until it is set from elsewhere every typed bank name is rejected.
     */
    var bankList = listOf<String>()
    var advertisingId: String? = null
    /**
     * super finishes this activity, and finishAffinity then also finishes every activity below it
     * in the task that shares its affinity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    /**
     * Same behaviour as the system back button: the whole affinity stack is closed, not just this
     * screen.
     */
    fun onClickBack(view: View) {
        finishAffinity()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131558428, null, false)
        // Look up the layout's views; the last id tried is reported when one is missing
        var missingId = 2131361894
        if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
            missingId = 2131361904
            if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                missingId = 2131361921
                val button = ViewFinder.findChildViewById(view, missingId) as Button?
                if (button != null) {
                    missingId = 2131361987
                    val checkBox = ViewFinder.findChildViewById(view, missingId) as CheckBox?
                    if (checkBox != null) {
                        missingId = 2131362095
                        val bankNameInput = ViewFinder.findChildViewById(view, missingId) as AutoCompleteTextView?
                        if (bankNameInput != null) {
                            missingId = 2131362096
                            val accountNumberInput = ViewFinder.findChildViewById(view, missingId) as EditText?
                            if (accountNumberInput != null) {
                                missingId = 2131362098
                                val confirmAccountNumberInput = ViewFinder.findChildViewById(view, missingId) as EditText?
                                if (confirmAccountNumberInput != null) {
                                    missingId = 2131362100
                                    val ifscInput = ViewFinder.findChildViewById(view, missingId) as EditText?
                                    if (ifscInput != null) {
                                        missingId = 2131362147
                                        if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                                            missingId = 2131362220
                                            if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                                                missingId = 2131362726
                                                if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                                                    missingId = 2131362750
                                                    if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                                                        missingId = 2131362751
                                                        if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                                                            missingId = 2131362760
                                                            if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                                                                missingId = 2131362765
                                                                if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                                                                    missingId = 2131362766
                                                                    if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                                                                        val layout = view as ConstraintLayout
                                                                        binding = ActivityBankAccountDetailsBinding(
                                                                            layout, button, checkBox, bankNameInput,
                                                                            accountNumberInput, confirmAccountNumberInput, ifscInput
                                                                        )
                                                                        setContentView(layout)
                                                                        // The same preferences file is opened twice, once
                                                                        // for each key; both keys fall back to the given
                                                                        // default when absent.
                                                                        authToken = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("xcc-auth", "")
                                                                        advertisingId = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("google_advertising_id", "")

                                                                        // All four adapters take the same first argument 8
                                                                        // and differ only in the handler index 0 to 3, which
                                                                        // pairs each LiveData with its own branch. LiveData
                                                                        // delivers values only once the activity reaches
                                                                        // STARTED, so creating loadingDialog after these
                                                                        // calls is still early enough.
                                                                        viewModel.getStateResponse.observe(this, ObserverAdapter(8, BankDetailsStateHandler(this, 0)))
                                                                        viewModel.updateErrorMessageResponse.observe(this, ObserverAdapter(8, BankDetailsStateHandler(this, 1)))
                                                                        viewModel.getBankResponse.observe(this, ObserverAdapter(8, BankDetailsStateHandler(this, 2)))
                                                                        viewModel.initiatePannydropResponse.observe(this, ObserverAdapter(8, BankDetailsStateHandler(this, 3)))

                                                                        loadingDialog = LoadingDialog(this)
                                                                        // The bank list is requested only after the
                                                                        // observers are registered, so its response has
                                                                        // somewhere to go.
                                                                        authToken?.let { viewModel.getBankList(it) }
                                                                        return
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    fun launchBankFetch() {
        // A new poll starts only when there is no job, or the last one has completed or been
        // cancelled, so repeated calls never run two polls at once.
        if (job == null || job?.isActive == false) {
            // Launched in lifecycleScope, so the poll is also cancelled automatically when the
            // activity is destroyed.
            job = lifecycleScope.launch { BankAccountStatePoller(this@ActivityBankAccountDetails).poll() }
        }
    }

    fun cancelFetch() {
        job?.cancel()
        // Clearing the reference lets the next launchBankFetch call start a fresh poll.
        job = null
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelFetch()
        // Dismissing here keeps the dialog's window from outliving the destroyed activity.
        loadingDialog.dismiss()
    }

    var job : Job? = null
    /**
     * Each check sets an error on one field, moves focus there and returns, so a single tap
     * reports at most one problem. Nothing is sent unless every check passes.
     */
    fun redirectToSetAutoDebit(view: View) {
        // Trimmed values are used both for the checks and for the request, so surrounding spaces
        // never reach the view model.
        val ifscCode = binding.ifsc.text.toString().trim()
        val accountNumber = binding.accountNumber.text.toString().trim()
        val bankName = binding.bankName.text.toString().trim()
        val confirmAccountNumber = binding.confirmAccountNumber.text.toString().trim()

        binding.apply {
            if (ifscCode.isEmpty()) {
                ifsc.error = resources.getString(R.string.ifsc_required)
                ifsc.requestFocus()
                return
            }
            // Eleven characters: four uppercase letters, a literal 0, then six uppercase letters
            // or digits. For example "ABCD0123456" passes, while "abcd0123456" and "ABCD1123456"
            // fail, because no case folding is done and the fifth character must be 0.
            val ifscRegex = "^[A-Z]{4}0[A-Z0-9]{6}$".toRegex()
            if (!ifscCode.matches(ifscRegex)) {
                ifsc.error = resources.getString(R.string.ifsc_is_invalid)
                ifsc.requestFocus()
                return
            }
            if (accountNumber.isEmpty()) {
                binding.accountNumber.error = resources.getString(R.string.enter_account_number)
                binding.accountNumber.requestFocus()
                return
            }
            // Only a lower bound is enforced: "12345678" (8 characters) is rejected and
            // "123456789" is accepted. There is no upper limit, and this check does not test the
            // characters.
            if (accountNumber.length < 9) {
                binding.accountNumber.error = resources.getString(R.string.enter_valid_acanumber)
                binding.accountNumber.requestFocus()
                return
            }
            if (bankName.isEmpty()) {
                binding.bankName.error = resources.getString(R.string.choose_bank_name)
                binding.bankName.requestFocus()
                return
            }
            // The typed name has to match an entry in bankList, ignoring case. With an empty list,
            // any() is false and every name is rejected.
            val isValidBank = bankList.any { it.equals(bankName, ignoreCase = true) }
            if (!isValidBank) {
                binding.bankName.error = "Please select a valid bank from the list"
                binding.bankName.requestFocus()
                return
            }
            if (confirmAccountNumber.isEmpty()) {
                binding.confirmAccountNumber.error = resources.getString(R.string.confirm_your_acannumber)
                binding.confirmAccountNumber.requestFocus()
                return
            }
            // An exact string comparison after trimming, so "0012345678" and "12345678" count as
            // different numbers.
            if (confirmAccountNumber != accountNumber) {
                binding.confirmAccountNumber.error = resources.getString(R.string.please_match_anumber)
                binding.confirmAccountNumber.requestFocus()
                return
            }

            // The terms check is the last one, and its message is shown as a snackbar rather than
            // as a field error.
            if (!checkBox.isChecked) {
                val errorMessage = resources.getString(R.string.agree_terms_conditions)
                showSnackbar(errorMessage)
                return
            }
        }

        /** call the panydrop api from here **/
        val account = AccountDetails(accountNumber, ifscCode, "SAVINGS", bankName)
        val request = AccountRequest("CREATE_NEW", account)

        // The button is disabled before the request starts, so another tap cannot submit the same
        // account while the request is in flight.
        binding.button.isEnabled = false

        Analytics.logEvent("Bank Verification")
        // If advertisingId were null, toString would pass the text "null".
        Analytics.logUserEvent(this, advertisingId.toString(), "Bank Verification")

        loadingDialog.show()

        // The request is sent only when a token is present.
        authToken?.let { viewModel.initiatePanny(it, request) }
    }
    fun showSnackbar(message: String) {
        // Anchored on the binding's root view, so this may only be called after onCreate has set
        // binding.
        MessageSnackbar.make(binding.root, message).show()
    }
}
