/*
 * Routes one click to one of three behaviours, chosen by the index given at construction, and
 * casts the stored target and payload to the types that branch expects. Index 0 starts face
 * capture from a selfie screen once its checkbox is ticked and the active network passes both
 * capability checks. Index 1 submits the bank picked in an adapter. Any other index either shows
 * an error dialog or requests the repayment pay-in response. Each branch that sends a request
 * disables its button first.
 */
package app.kyc

import ai.syvevia.faceclient.config.DTFaceConfig
import ai.syvevia.faceclient.ui.DTFaceActivity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.adapters.BankAdapter
import app.core.AttemptsDialog
import app.ui.callbacks.NoOpUnitLambda
import com.belvalix.R
import com.belvalix.models.BankDetails
import com.belvalix.models.ExistingAccount
import com.belvalix.models.LoanRepaymentModel
import com.belvalix.ui.ActivityBankList
import com.belvalix.ui.ActivityRepaymentSummary
import java.util.UUID
import data.Analytics
import messages.MessageSnackbar

/**
 * The index fixes what target and payload must be: 0 expects a SelfieFragment and a String, 1 a
 * BankAdapter or null and an ActivityBankList, any other index a LoanRepaymentModel or null and an
 * ActivityRepaymentSummary; a mismatch makes the casts below throw.
 */
class DispatchingClickListener(
    private var targetIndex: Int,
    target: Any?,
    payload: Any?
) : View.OnClickListener {
    
    private var targetRef: Any? = target
    
    private var withPayload: Any? = payload

    override fun onClick(view: View) {
        when (targetIndex) {
            0 -> { // selfie capture
                val me = targetRef as SelfieFragment
                val b = me.binding!!
                // An unticked checkbox skips all network work and only shows a toast.
                if (b.checkBox.isChecked) {
                    val config = DTFaceConfig()
                    // A fresh random id on every click, so each capture attempt carries its own
                    // client reference.
                    config.clientRefId = UUID.randomUUID().toString()
                    
                    val context = me.requireActivity()
                    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val nw = cm.getActiveNetwork()
                    // With no active network the button is disabled, a snackbar is shown and the
                    // click ends before capture starts.
                    if (nw == null) {
                        b.button.isEnabled = false
                        val msg = me.resources.getString(R.string.no_internet)
                        MessageSnackbar.make(b.root, msg).show()
                        return
                    }
                    val connectivity = cm.getNetworkCapabilities(nw)
                    // Capabilities can be null, for example for a network that has just dropped;
                    // capture starts only when they exist and both checks pass, otherwise the same
                    // no-internet snackbar is shown.
                    if (connectivity != null && connectivity.hasCapability(12) && connectivity.hasCapability(16)) {
                        b.button.isEnabled = false
                        // The payload string is handed to SelfieCaptureHandler together with the
                        // fragment, and the button is disabled before the capture screen opens.
                        DTFaceActivity.start(me.activity, config, SelfieCaptureHandler(me, withPayload as String))
                    } else {
                        b.button.isEnabled = false
                        val msg = me.resources.getString(R.string.no_internet)
                        MessageSnackbar.make(b.root, msg).show()
                    }
                } else {
                    Toast.makeText(me.activity, me.resources.getString(R.string.thank_you), Toast.LENGTH_SHORT).show()
                }
            }
            1 -> { // bank selection confirm
                val bct = withPayload as ActivityBankList
                val badapt = targetRef as BankAdapter?
                val bank = if (badapt != null && badapt.selectedPosition != -1) 
                    badapt.banks[badapt.selectedPosition] as BankDetails else null
                if (bank != null) {
                    // The picked bank's accountId is paired with the USE_EXISTING marker to form
                    // the request.
                    val account = ExistingAccount("USE_EXISTING", bank.accountId)
                    Analytics.logEvent("Bank Verification")
                    Analytics.logUserEvent(bct, bct.advertisingId.toString(), "Bank Verification")
                    val token = bct.authToken
                    // Without an auth token the click only logs the two analytics events and sends
                    // nothing.
                    if (token != null) {
                        // Disabled before the request to block duplicate submissions, and the
                        // loader shown, only when the request is sent. The no-selection path below
                        // re-enables it.
                        bct.binding.confirmButton.isEnabled = false
                        bct.loadingDialog.show()
                        bct.viewModel.initiatePanny(token, account)
                    }
                } else {
                    bct.binding.confirmButton.isEnabled = true
                    Toast.makeText(bct, "Please select a bank first!", Toast.LENGTH_SHORT).show()
                }
            }
            else -> { // repayment proceed
                val ars = withPayload as ActivityRepaymentSummary
                val loanModel = targetRef as LoanRepaymentModel?
                var show = loanModel?.loanDetails?.isEmiDueCreated == false
                // Example: isEmiDueCreated false with preClosureAmount null opens the dialog;
                // isEmiDueCreated false with an amount set, or true, goes to getPayInResponse.
                if (show && loanModel?.loanDetails?.preClosureAmount == null) {
                    // Re-enabled here because this path sends no request.
                    ars.binding.proceedButton.isEnabled = true
                    val msg = ars.resources.getString(R.string.loan_summary_fetch_error)
                    val title = ars.resources.getString(R.string.no_link_received)
                    val dialog = AttemptsDialog()
                    val bundle = Bundle()
                    // The dialog gets fixed arguments: four attempts left and attempt one, plus
                    // the fetch-error message and title.
                    bundle.putInt("attemptsLeft", 4)
                    bundle.putString("message", msg)
                    bundle.putString("messageTitle", title)
                    bundle.putInt("currentAttempt", 1)
                    dialog.arguments = bundle
                    // Confirming the dialog runs a no-op callback.
                    dialog.onConfirm = NoOpUnitLambda.NOOP_6
                    dialog.show(ars.supportFragmentManager, "OtpErrorDialog")
                } else {
                    ars.binding.proceedButton.isEnabled = false
                    ars.loadingDialog.show()
                    val author = ars.authToken
                    // The token is passed as it stands, even when it is null.
                    ars.viewModel.getPayInResponse(author)
                }
            }
        }
    }
}
