package com.belvalix.ui

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.ui.callbacks.MarkForClosureStateHandler
import app.ui.callbacks.StatePollingCoroutine
import com.belvalix.R
import com.belvalix.viewmodel.MarkForClosureViewModel
import dagger.hilt.android.AndroidEntryPoint
import dialogs.LoadingDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The page of a loan that is paid and marked for closure. It reads the loan details each time it
 * comes to the foreground; the state handler routes on the replies and polls the workflow state
 * while it is being processed.
 */
@AndroidEntryPoint
class ActivityMarkForClosure : Hilt_ActivityMarkForClosure() {

    val viewModel: MarkForClosureViewModel by viewModels()
    lateinit var loadingDialog: LoadingDialog
    var authToken: String? = null
    private var closureJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_for_closure)

        authToken = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("xcc-auth", "")
        loadingDialog = LoadingDialog(this)

        viewModel.getStateResponse.observe(this, MarkForClosureStateHandler(this, 0))
        viewModel.updateCustomerWorkFlowResponse.observe(this, MarkForClosureStateHandler(this, 1))
        viewModel.updateErrorMessageResponse.observe(this, MarkForClosureStateHandler(this, 1))
        viewModel.getCustomerRepaymentResponse.observe(this, MarkForClosureStateHandler(this, 2))
    }

    override fun onResume() {
        super.onResume()
        viewModel.getLoanRepaymentDetails(authToken)
    }

    /** Polls the workflow state every five seconds until [cancelWork]. */
    fun launchClosureWork() {
        closureJob = lifecycleScope.launch { StatePollingCoroutine(this@ActivityMarkForClosure).run() }
    }

    fun cancelWork() {
        closureJob?.cancel()
        closureJob = null
    }
}
