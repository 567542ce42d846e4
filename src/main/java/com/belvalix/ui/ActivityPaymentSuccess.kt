/*
 * Shows the confirmation page after a payment. onCreate reads the auth token from private
 * preferences, fills the amount, payment id and date from the intent extras, and connects the view
 * model's state, workflow and error replies to listeners. Tapping home disables its button and
 * asks for the workflow state. Any value on updateErrorMessageResponse enables the button again.
 * startStatusPolling and cancelStatusPolling share pollingJob, a lifecycleScope coroutine that
 * asks for the state every five seconds.
 */
package com.belvalix.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.belvalix.models.CustomerStateResponse
import com.belvalix.viewmodel.MarkForClosureViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityPaymentSuccessBinding
import app.ui.callbacks.PaymentStateListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import dialogs.LoadingDialog
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

@AndroidEntryPoint
class ActivityPaymentSuccess : Hilt_ActivityPaymentSuccess() {

    val viewModel: MarkForClosureViewModel by viewModels()

    lateinit var binding: ActivityPaymentSuccessBinding
    lateinit var loadingDialog: LoadingDialog

    var authToken: String? = null
    private var pollingJob: Job? = null

    fun startStatusPolling() {
        // Only one loop runs at a time, so a call while the job is still active does nothing.
        if (pollingJob?.isActive == true) {
            return
        }

        pollingJob = lifecycleScope.launch {
            // Keeps asking for the workflow state until the job is cancelled
            while (isActive) {
                // The delay comes before the request, so the first request goes out five seconds
                // after the call.
                delay(5000)
                viewModel.getState(authToken)
            }
        }
    }

    fun cancelStatusPolling() {
        pollingJob?.cancel()
        // Clearing the reference lets a later startStatusPolling launch a new job.
        pollingJob = null
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, SplashActivity::class.java))
        // finishAffinity closes this activity and those below it in the task, so back leads to a
        // new splash screen instead of earlier pages.
        finishAffinity()
    }

    fun onClickHome(view: View) {
        // The button stays disabled until updateErrorMessageResponse emits, so repeated taps don't
        // queue more requests.
        binding.homeButton.isEnabled = false
        viewModel.getState(authToken)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentSuccessBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        // A missing key gives an empty string, so authToken is never null after this line.
        authToken = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("xcc-auth", "")
        loadingDialog = LoadingDialog(this)

        viewModel.updateErrorMessageResponse.observe(this) {
            binding.homeButton.isEnabled = true
        }

        // The state replies route the user; the workflow reply after the loan-closed dialog and
        // the module-error reply after a retry do the same without the loader.
        viewModel.getStateResponse.observe(this, PaymentStateListener(this, 0))

        viewModel.updateCustomerWorkFlowResponse.observe(this, PaymentStateListener(this, 1))

        viewModel.updateErrorMessageResponse.observe(this, PaymentStateListener(this, 1))

        // Bind data from intent
        binding.amountText.setText("₹" + intent.getStringExtra("amount"))
        binding.easePayIdText.setText(intent.getStringExtra("easepayid"))

        val time = intent.getStringExtra("time")
        var formattedTime: String? = null
        // Turns the year-month-day text into day-month-year order. Text that doesn't match the
        // pattern makes parse throw ParseException.
        if (time != null) {
            val originalFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val targetFormat: DateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
            val date = originalFormat.parse(time)
            formattedTime = targetFormat.format(date!!)
        }

        // Without a "time" extra, formattedTime stays null and the date field is left empty.
        binding.dateText.setText(formattedTime)
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
