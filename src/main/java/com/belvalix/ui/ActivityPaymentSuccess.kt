package com.belvalix.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.belvalix.models.CustomerStateResponse
import com.belvalix.viewmodel.MarkForClosureViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.AccountVerifiedBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import loader.LoadingDialog
import network.Success
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

@AndroidEntryPoint
class ActivityPaymentSuccess : Hilt_ActivityPaymentSuccess() {

    private val viewModel: MarkForClosureViewModel by viewModels()

    private lateinit var binding: AccountVerifiedBinding
    private lateinit var loaders: LoadingDialog

    private var authToken: String? = null
    private var pollingJob: Job? = null

    fun startStatusPolling() {
        // A second call while a loop is still running returns here, so repeated PROCESSING
        // responses never start parallel polling loops.
        if (pollingJob?.isActive == true) {
            return
        }

        pollingJob = lifecycleScope.launch {
            // Keeps asking for the workflow state until the job is cancelled
            while (isActive) {
                // The wait comes before the request, so the first re-query is sent 5 seconds after
                // the PROCESSING response, not at once.
                delay(5000)
                viewModel.getState(authToken)
            }
        }
    }

    fun cancelStatusPolling() {
        pollingJob?.cancel()
        // Clearing the reference lets a later startStatusPolling call launch a new loop.
        pollingJob = null
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, SplashActivity::class.java))
        // finishAffinity closes every activity of this task below this one, so SplashActivity
        // starts with nothing behind it.
        finishAffinity()
    }

    fun onClickHome(view: View) {
        binding.homeButton.isEnabled = false
        // The button stays disabled after this request; only an error message response turns it
        // back on.
        viewModel.getState(authToken)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AccountVerifiedBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        // A missing token is read as an empty string and passed on as is.
        authToken = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("xcc-auth", "")
        loaders = LoadingDialog(this)

        viewModel.updateErrorMessageResponse.observe(this) {
            binding.homeButton.isEnabled = true
        }

        viewModel.getStateResponse.observe(this) { result ->
            if (result !is Success<*>) {
                return@observe
            }

            val data = (result.data as CustomerStateResponse).response?.data
            val state = data?.state
            val workflowStatus = data?.atrWorkflowModuleStatus

            // Any status other than "ALLOWED", including null, leaves the screen and any running
            // poll untouched.
            if (workflowStatus != "ALLOWED") return@observe

            when (state) {
                "TERMINATED" -> {
                    // TERMINATED is final here: the loader and polling are stopped before leaving
                    // for the screen picked by module name.
                    loaders.dismiss()
                    cancelStatusPolling()

                    when (data?.module?.name) {
                        "CLOSED" -> {
                            startActivity(Intent(this, SplashActivity::class.java))
                            finish()
                        }
                        "ACTIVE" -> {
                            startActivity(Intent(this, ActivityRepayment::class.java))
                            finish()
                        }
                        "MARKED_FOR_CLOSURE" -> {
                            startActivity(Intent(this, ActivityLoanRejection::class.java))
                            finish()
                        }
                        else -> {
                            startActivity(Intent(this, ActivityTechnicalIssue::class.java))
                            finish()
                        }
                    }
                }

                "PROCESSING" -> {
                    startStatusPolling()
                }
            }
        }

        // Bind data from intent
        binding.amountText.setText("₹" + intent.getStringExtra("amount"))
        binding.easePayIdText.setText(intent.getStringExtra("easepayid"))

        val time = intent.getStringExtra("time")
        var formattedTime: String? = null
        if (time != null) {
            val originalFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val targetFormat: DateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
            // The extra must be year-month-day; it is shown reordered as day-month-year.
            val date = originalFormat.parse(time)
            formattedTime = targetFormat.format(date!!)
        }

        binding.dateText.setText(formattedTime)
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
