/*
 * Reads a mobile number, checks it with PhoneNumberValidator and, only when it passes, sends a
 * MobileNumberRequest with the "+91" code through MobileNumberViewModel.sendOTP. Replies come back
 * on the view model's LiveData. A string from openUrl opens WebViewActivity through
 * activityLauncher, and onOtpResponse turns loading, success and error replies into changes to the
 * loader, the button and the next screen. activityLauncher is registered only inside onCreate, so
 * startForResult launches nothing before then.
 */
package com.belvalix.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.activity.result.contract.ActivityResultContracts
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
import dialogs.LoadingDialog
import messages.MessageSnackbar
import data.ActivityMobileNumberBinding
import app.collections.MultiplexedDispatcher
import app.core.PhoneNumberValidator
import app.kyc.ObserverAdapter
import app.support.ClickHandler
import app.ui.callbacks.MobileNumberAdvertisingIdSaver
import app.ui.callbacks.MobileNumberClickHandler
import com.belvalix.models.MobileNumberRequest
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Screen that collects the mobile number and requests an OTP. A successful OTP request opens
 * OTPActivity, and an openUrl result opens WebViewActivity.
 */
class MobileNumberActivity : Hilt_MobileNumberActivity() {

    lateinit var binding: ActivityMobileNumberBinding
    lateinit var loadingDialog: LoadingDialog
    /**
     * Registered in onCreate and null before that; startForResult checks it before launching.
     */
    private var activityLauncher: ActivityResultLauncher<Intent>? = null
    var mobileNumber: String? = null
    val viewModel: MobileNumberViewModel by viewModels()
    var advertisingId: String? = null
    /**
     * Registered while the activity is being constructed, which meets the rule that result
     * launchers be registered before the activity is started.
     */
    val otpLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MultiplexedDispatcher(16, this))

    fun onClickBack(view: View) {
        // finishAffinity closes this screen and the activities below it in the task that share its
        // affinity, not only this one.
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMobileNumberBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadingDialog = LoadingDialog(this)
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Only a RESULT_CANCELED return closes this screen as well; any other result code
            // leaves it open.
            if (it.resultCode == RESULT_CANCELED) finish()
        }
        // lifecycleScope cancels this work if the activity is destroyed before it finishes.
        lifecycleScope.launch { MobileNumberAdvertisingIdSaver(this@MobileNumberActivity).save() }
        binding.etMobileNumber.addTextChangedListener(InputTextWatcher(1, this))
        val hideText = getString(R.string.mobile_checkbox_hide)
        val unCheckText = getString(R.string.mobile_uncheck_text)
        val checkText = getString(R.string.mobile_check_text)
        CheckboxTextHelper.setUpCheckboxText(this, binding.checkboxConfirm, hideText, unCheckText, checkText) {
            binding.checkboxConfirm.isChecked = it
        }

        viewModel.openUrl.observe(this) { onOpenUrlResponse(it) }
        viewModel.otpResponse.observe(this, ObserverAdapter(1, MobileNumberClickHandler(this, 1)))
        binding.tvSendACode.setOnClickListener(ClickHandler(11, this))
    }

    private fun onClickOpen() {
        // Missing text becomes an empty string, so the !! on the next line reads a non-null value;
        // the number stays in this field for the OTP screen's extra.
        mobileNumber = binding.etMobileNumber.text?.toString() ?: ""
        if (PhoneNumberValidator.validator.isValid(mobileNumber!!)) {
            // A valid number resets the checkbox to its normal drawable; an invalid one swaps in
            // the error drawable and shows a snackbar without sending any request.
            binding.checkboxConfirm.setButtonDrawable(R.drawable.unselect_checkbox)
            MobileNumberRequest(mobileNumber, "+91").apply {
                viewModel.sendOTP(this)
            }
        } else {
            binding.checkboxConfirm.setButtonDrawable(R.drawable.unchecked_error_background)
            MessageSnackbar.make(binding.root, getString(R.string.mobile_invalid_error_text)).show()
        }
    }

    private fun onOpenUrlResponse(response: String?) {
        // A null value does nothing; any non-null string goes unchanged into the "web_url" extra
        // and launches through activityLauncher, so cancelling the web screen also closes this
        // one.
        when (response) {
            is String -> {
                val intent = Intent(this, WebViewActivity::class.java).apply {
                    putExtra("web_url", response)
                }
                intent.apply { startForResult(intent) }
            }
            else -> {}
        }
    }

    private fun onOtpResponse(response: Any?) {
        when (response) {
            is ApiDefaults -> {
                // A loading reply locks the send button so a second tap can't send another request
                // while this one is pending.
                loadingDialog.showLoading()
                binding.tvSendACode.setEnabled(false)
            }
            is SuccessResult -> {
                loadingDialog.hideLoading()
                binding.tvSendACode.setEnabled(true)
                // This screen is not finished, so backing out of the OTP screen returns here.
                startActivity(Intent(this, OTPActivity::class.java).apply {
                    putExtra("mobile_number", mobileNumber)
                })
            }
            is ErrorResult -> {
                // An error, like a success, hides the loader and re-enables the button.
                loadingDialog.hideLoading()
                binding.tvSendACode.setEnabled(true)
                MessageSnackbar.make(binding.root, response.responseMessage).show()
            }
        }
    }

    private fun startForResult(intent: Intent) {
        // With no launcher registered the intent is dropped.
        activityLauncher?.let { it.launch(intent) }
    }

    /** The Play services advertising id, or null where the phone has no Play services. */
    fun fetchAdvertisingId(): String? = try {
        // The library call blocks and throws when made on the main thread; that and any other
        // exception yield null.
        AdvertisingIdClient.getAdvertisingIdInfo(this).id
    } catch (e: Exception) {
        null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a loader that is still showing so it isn't left attached to a window that is
        // going away.
        loadingDialog.hideLoading()
    }
}
