/*
 * Exposes five server calls to the UI as separate LiveData streams. Each public method launches a
 * coroutine in viewModelScope, sets ApiDefaults.INSTANCE on its own stream, waits for the
 * repository call, and then sets the raw result on that same stream. Because each call has its own
 * stream, a result never overwrites another call's result. If one method is called twice, both
 * coroutines write to the same stream, so the call that finishes last decides the final value.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import com.belvalix.models.MobileNumberRequest
import com.belvalix.models.SubmitOTPRequest
import kotlinx.coroutines.launch

class OTPViewModel(private val otpRepository: ApiRepository) : ViewModel() {

    /**
     * The streams are typed Any because each one carries both ApiDefaults.INSTANCE and whatever
     * the repository returns, so observers must check the type of each value.
     */
    private val _getStateResponse = MutableLiveData<Any>()
    private val _otpResponse = MutableLiveData<Any>()
    private val _resendOtpResponse = MutableLiveData<Any>()
    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    private val _updateCustomerWorkFlowResponse = MutableLiveData<Any>()

    /**
     * These are read-only views, so only this class can set values on the streams.
     */
    val getStateResponse: LiveData<Any> = _getStateResponse
    val otpResponse: LiveData<Any> = _otpResponse
    val resendOtpResponse: LiveData<Any> = _resendOtpResponse
    val updateCustomerWorkFlowResponse: LiveData<Any> = _updateCustomerWorkFlowResponse
    val updateErrorMessageResponse: LiveData<Any> = _updateErrorMessageResponse

    fun getState(requestId: String?) {
        viewModelScope.launch {
            // The placeholder is set before the suspending call, so observers see it for as long
            // as the request is in flight.
            _getStateResponse.value = ApiDefaults.INSTANCE
            // A null requestId is passed to the repository unchanged.
            val result = otpRepository.getCustomerState(requestId)
            _getStateResponse.value = result
        }
    }

    /**
     * This uses initiateOtp and reports to resendOtpResponse, which is kept apart from
     * otpResponse, so a resend never shows up as a submit result.
     */
    fun resendOTP(mobileNumberRequest: MobileNumberRequest) {
        viewModelScope.launch {
            _resendOtpResponse.value = ApiDefaults.INSTANCE
            val result = otpRepository.initiateOtp(mobileNumberRequest)
            _resendOtpResponse.value = result
        }
    }

    fun sendOTP(submitOTPRequest: SubmitOTPRequest) {
        viewModelScope.launch {
            _otpResponse.value = ApiDefaults.INSTANCE
            val result = otpRepository.submitOtp(submitOTPRequest)
            _otpResponse.value = result

        }
    }

    /**
     * The result of createCustomerWorkflow goes to updateCustomerWorkFlowResponse.
     */
    fun updateCustomerWorkFlow(requestId: String?) {
        viewModelScope.launch {
            _updateCustomerWorkFlowResponse.value = ApiDefaults.INSTANCE
            val result = otpRepository.createCustomerWorkflow(requestId)
            _updateCustomerWorkFlowResponse.value = result
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            val result = otpRepository.reportWorkflowModuleError(requestId, message)
            _updateErrorMessageResponse.value = result
        }
    }
}
