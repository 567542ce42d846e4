/*
 * Lists saved bank accounts and lets the user add another. The account list is read once from
 * SavedBankAccounts when the activity is constructed. onCreate binds four views and reads the auth
 * token and advertising id from "AppPrefs". It registers three LiveData observers with
 * BankListStateHandler indexes 0 to 2, then puts the accounts in a vertical RecyclerView. The add
 * button and the back text get click listeners that share this activity, and the add button's
 * listener also gets the adapter. A single polling coroutine is kept in job and cancelled in
 * onDestroy along with the loading dialog.
 */
package com.belvalix.ui

import app.adapters.BankAdapter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import app.state.SavedBankAccounts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.callbacks.BankListStateHandler
import app.ui.callbacks.BankListStatePoller
import com.belvalix.viewmodel.BankListViewModel
import com.google.android.material.button.MaterialButton
import data.BankListBinding
import dagger.hilt.android.AndroidEntryPoint
import dialogs.LoadingDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.kyc.DispatchingClickListener
import app.kyc.ObserverAdapter
import messages.MessageSnackbar
import app.support.ClickHandler
import androidx.viewbinding.ViewBindings as ViewFinder

@AndroidEntryPoint
class ActivityBankList : Hilt_ActivityBankList() {
    lateinit var binding: BankListBinding
    lateinit var loadingDialog: LoadingDialog
    var authToken: String? = null
    var job: Job? = null
    var advertisingId: String? = null
    /**
     * Read once when the activity is built; later changes to the saved accounts only appear if the
     * adapter sees the same list. It is used through ?.let below, so it may be null.
     */
    val banks = SavedBankAccounts.accounts
    val viewModel: BankListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131558429, null, false)
        // Look up the layout's views; the last id tried is reported when one is missing
        var missingId = 2131361910
        // Unlike the presence-only checks, this view is kept, because the binding needs it to
        // attach the back click listener.
        val backText = ViewFinder.findChildViewById(view, missingId) as TextView?
        if (backText != null) {
            missingId = 2131361913
            if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                missingId = 2131362005
                val addButton = ViewFinder.findChildViewById(view, missingId) as MaterialButton?
                if (addButton != null) {
                    missingId = 2131362493
                    val bankRecycler = ViewFinder.findChildViewById(view, missingId) as RecyclerView?
                    if (bankRecycler != null) {
                        missingId = 2131362733
                        if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                            missingId = 2131362755
                            if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                                val layout = view as ConstraintLayout
                                binding = BankListBinding(layout, backText, addButton, bankRecycler)
                                setContentView(layout)
                                loadingDialog = LoadingDialog(this)
                                authToken = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("xcc-auth", "")
                                advertisingId = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("google_advertising_id","")


                                // All three adapters share the first argument 9 and differ only by
                                // handler index, so each LiveData is routed to its own branch.
                                viewModel.getStateResponse.observe(this, ObserverAdapter(9, BankListStateHandler(this, 0)))
                                viewModel.updateErrorMessageResponse.observe(this, ObserverAdapter(9, BankListStateHandler(this, 1)))
                                viewModel.initiatePannydropResponse.observe(this, ObserverAdapter(9, BankListStateHandler(this, 2)))


                                // A null banks value gives a null adapter, and the RecyclerView
                                // then shows no rows.
                                val bankAdapter = banks?.let { BankAdapter(it) }
                                binding.bankRecycler.adapter = bankAdapter
                                // LinearLayoutManager defaults to a vertical list.
                                binding.bankRecycler.layoutManager = LinearLayoutManager(this)
                                // The add listener receives the same adapter instance the
                                // RecyclerView shows, which may be null.
                                binding.addButton.setOnClickListener(DispatchingClickListener(1, bankAdapter, this))
                                binding.backText.setOnClickListener(ClickHandler(7, this))
                                return
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    fun launchBankFetch() {
        // A new poll starts only when none exists or the previous one is no longer active, so at
        // most one BankListStatePoller runs at a time.
        if (job == null || job?.isActive == false) {
            job = lifecycleScope.launch { BankListStatePoller(this@ActivityBankList).poll() }
        }
    }

    fun cancelFetch() {
        job?.cancel()
        // Clearing the reference lets a later launchBankFetch start again.
        job = null
    }
    fun showSnackbar(message: String) {
        MessageSnackbar.make(binding.root, message).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The poll is cancelled and the dialog dismissed so that neither outlives this activity.
        cancelFetch()
        loadingDialog.dismiss()
    }
}
