/*
 * Shows the final disbursal screen, picking a processing or an approved presentation from the
 * "loan_status" intent extra, and sends user and timer actions to FinalDisbursalViewModel.
 * onCreate inflates the view, checks that each required child exists, stores four of them in the
 * binding, loads the auth token and subscribes four view-model LiveData streams, each through its
 * own DisbursalStateObserver index. redirectToContinue and the polling loop both call
 * viewModel.getState with that token, so onCreate must run before either.
 */
package com.belvalix.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import app.ui.callbacks.DisbursalStateObserver
import com.airbnb.lottie.LottieAnimationView
import com.belvalix.R
import com.belvalix.viewmodel.FinalDisbursalViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityFinalDisbursalBinding
import dialogs.LoadingDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.kyc.ObserverAdapter

@AndroidEntryPoint
class ActivityFinalDisbursal : Hilt_ActivityFinalDisbursal() {

    // ViewModels
    val viewModel: FinalDisbursalViewModel by viewModels()

    // Data Bindings
    private lateinit var binding: ActivityFinalDisbursalBinding

    // Variables
    var authToken: String? = null
    /**
     * Current polling coroutine; null or inactive when no loop is running.
     */
    private var stateJob: Job? = null
    lateinit var loadingDialog: LoadingDialog

    companion object {
        const val defaultValue: Int = 0
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The root is later cast to ConstraintLayout, so the cast throws ClassCastException if the
        // inflated root is any other type.
        val view = layoutInflater.inflate(2131558434, null, false)

        // Fails the same way as a generated view binding when a required view is absent
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // This and the other unassigned lookups discard their result; they only make onCreate fail
        // early when the view is absent.
        ViewBindings.findChildViewById<ImageButton>(view, 2131361913) ?: missingView(2131361913)
        ViewBindings.findChildViewById<MaterialButton>(view, 2131362005) ?: missingView(2131362005)
        val statusImage = ViewBindings.findChildViewById<ImageView>(view, 2131362181)
            ?: missingView(2131362181)
        ViewBindings.findChildViewById<MaterialCardView>(view, 2131362308) ?: missingView(2131362308)
        val approvedAnimation = ViewBindings.findChildViewById<LottieAnimationView>(view, 2131362313)
            ?: missingView(2131362313)
        val processAnimation = ViewBindings.findChildViewById<LottieAnimationView>(view, 2131362314)
            ?: missingView(2131362314)
        ViewBindings.findChildViewById<View>(view, 2131362733) ?: missingView(2131362733)
        ViewBindings.findChildViewById<TextView>(view, 2131362755) ?: missingView(2131362755)
        val messageText = ViewBindings.findChildViewById<TextView>(view, 2131362838)
            ?: missingView(2131362838)

        val root = view as ConstraintLayout
        // Only the four views used below are kept, and the branches cast them back to concrete
        // types before use.
        binding = ActivityFinalDisbursalBinding()
        binding.statusImage = statusImage
        binding.approvedAnimation = approvedAnimation
        binding.processAnimation = processAnimation
        binding.messageText = messageText
        setContentView(root)

        val sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        // A missing key gives the empty default, and that value goes unchanged into every getState
        // call.
        authToken = sharedPreferences.getString("xcc-auth", "")

        loadingDialog = LoadingDialog(this)


        // Indices 0 to 3 tell the observers apart; observing with this activity as owner stops
        // delivery once it is destroyed.
        viewModel.updateErrorMessageResponse.observe(this, ObserverAdapter(10, DisbursalStateObserver(this, 0)))
        viewModel.getStateResponse.observe(this, ObserverAdapter(10, DisbursalStateObserver(this, 1)))

        viewModel.getCustomerRepaymentResponse.observe(this, ObserverAdapter(10, DisbursalStateObserver(this, 2)))

        viewModel.updateCustomerWorkFlowResponse.observe(this, ObserverAdapter(10, DisbursalStateObserver(this, 3)))

        //get intent extra data
        val loanStatus = this.intent.getStringExtra("loan_status")

        // For example "approved" shows the approved animation and congratulations text and hides
        // the status image; any other value, including a missing extra, leaves the views as
        // inflated.
        if (loanStatus == "process") {
            (binding.approvedAnimation as LottieAnimationView).visibility = View.GONE
            (binding.processAnimation as LottieAnimationView).visibility = View.VISIBLE
            (binding.messageText as TextView).text = resources.getString(R.string.notify_final_disbursal)
            (binding.statusImage as ImageView).visibility = View.VISIBLE
        } else if (loanStatus == "approved") {
            (binding.approvedAnimation as LottieAnimationView).visibility = View.VISIBLE
            (binding.processAnimation as LottieAnimationView).visibility = View.GONE
            (binding.messageText as TextView).text = resources.getString(R.string.finalDisburseCongratsMessage)
            (binding.statusImage as ImageView).visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity also closes the activities beneath this one in the task, so back does not
        // reveal an earlier screen.
        finishAffinity()
    }

    public fun redirectToContinue(view: View) {
        // Shown before the request so it covers the call; nothing here dismisses it.
        this.loadingDialog.show()
        this.viewModel.getState(this.authToken)
    }

    fun startPolling() {
        // Launches only when no loop is active, so repeated calls never stack pollers.
        if (this.stateJob == null || !stateJob!!.isActive) {
            // lifecycleScope cancels this loop when the activity is destroyed, even without
            // stopPolling.
            this.stateJob = lifecycleScope.launch {
                while (true) {
                    this@ActivityFinalDisbursal.viewModel.getState(
                        this@ActivityFinalDisbursal.authToken
                    )
                    // The first request goes out at once, each later one 120000 ms after the
                    // previous call returns.
                    delay(120000L) // Poll every 2 minutes (120,000 ms)
                }
            }
        }
    }

    fun stopPolling() {
        stateJob?.cancel()
        stateJob = null
    }
}
