package com.belvalix.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.fragment.app.W_2
import androidx.lifecycle.lifecycleScope
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import com.belvalix.R
import com.belvalix.viewmodel.MobileNumberViewModel
import helpers.CheckboxTextHelper
import app.kyc.InputTextWatcher
import kotlinx.coroutines.launch
import loader.LoadingDialog
import messages.MessageSnackbar
import data.BankListBinding

/**
 * Screen that collects the mobile number and requests an OTP. A successful OTP request opens
 * OTPActivity, and an openUrl result opens MobileWebViewActivity.
 */
class MobileNumberActivity : Hilt_MobileNumberActivity() {

    private lateinit var binding: BankListBinding
    private lateinit var loadingDialog: LoadingDialog
    private var activityLauncher: ActivityResultLauncher<Intent>? = null
    private var mobileNumber: String? = null
    private val viewModel: MobileNumberViewModel by viewModels()

    fun onClickBack(view: View) {
        // Closes every activity below this one in the task, not only this screen.
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BankListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadingDialog = LoadingDialog(this)
        // If the launched screen returns RESULT_CANCELED, this screen closes as well.
        activityLauncher = registerForActivityResult(W_2(3)) {
            if (it.resultCode == RESULT_CANCELED) finish()
        }
        lifecycleScope.launch { viewModel.loadAdvertisingId() }
        binding.etMobileNumber.addTextChangedListener(InputTextWatcher(1, this))
        val hideText = getString(R.string.mobile_checkbox_hide)
        val unCheckText = getString(R.string.mobile_uncheck_text)
        val checkText = getString(R.string.mobile_check_text)
        CheckboxTextHelper.setUpCheckboxText(this, binding.checkboxConfirm, hideText, unCheckText, checkText) {
            binding.checkboxConfirm.isChecked = it
        }

        viewModel.openUrl.observe(this) { onOpenUrlResponse(it) }
        viewModel.otpResponse.observe(this) { onOtpResponse(it) }
        binding.tvSendACode.setOnClickListener { onClickOpen() }
    }

    private fun onClickOpen() {
        // A null field becomes "", so mobileNumber is non-null before the validator runs and the
        // !! below.
        mobileNumber = binding.etMobileNumber.text?.toString() ?: ""
        if (Validator.validateMobileNumber(mobileNumber)) {
            // The checkbox drawable shows whether the number passed validation: the plain
            // unselected style or the error style.
            binding.checkboxConfirm.setButtonDrawable(R.drawable.unselect_checkbox)
            // The same request object is used for both the OTP send and the workflow log.
            WorkflowRequest(mobileNumber!!).apply {
                viewModel.sendOTP(this)
                viewModel.logCustomerWorkFlow(this)
            }
        } else {
            binding.checkboxConfirm.setButtonDrawable(R.drawable.unchecked_error_background)
            MessageSnackbar.make(binding.root, getString(R.string.mobile_invalid_error_text)).show()
        }
    }

    private fun onOpenUrlResponse(response: ApiResult<*>) {
        when (response) {
            is SuccessResult -> {
                val urlResponse: UrlResponse = response.data as UrlResponse
                val intent = Intent(this, MobileWebViewActivity::class.java).apply {
                    urlResponse.url.webUrl?.let { putExtra("webUrl", it) }
                    urlResponse.url.title?.let { putExtra("title", it) }
                }
                intent.apply { startForResult(intent) }
            }
            else -> {}
        }
    }

    private fun onOtpResponse(response: ApiResult<*>) {
        when (response) {
            is ApiDefaults -> {
                // While the request is in flight, the loader shows and the button is disabled so
                // the code cannot be sent twice.
                loadingDialog.showLoading()
                binding.tvSendACode.setEnabled(false)
            }
            is SuccessResult -> {
                startActivity(Intent(this, OTPActivity::class.java).apply {
                    // Passes the number captured at click time; OTPActivity reads it under
                    // "mobile_number".
                    putExtra("mobile_number", mobileNumber)
                })
            }
            is ErrorResult -> {
                // Only an error re-enables the button. On success the loader stays up until
                // onDestroy hides it.
                loadingDialog.hideLoading()
                binding.tvSendACode.setEnabled(true)
                MessageSnackbar.make(binding.root, response.message).show()
            }
        }
    }

    private fun startForResult(intent: Intent) {
        activityLauncher?.let { it.launch(intent) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the loader so it cannot outlive this activity.
        loadingDialog.hideLoading()
    }
}
