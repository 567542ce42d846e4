/*
 * Confirms the Aadhaar OTP using the same pattern as the initiate screen. Each method launches a
 * coroutine in viewModelScope and sets ApiDefaults.INSTANCE on its own stream. It then calls one
 * ApiRepository method and publishes the outcome. The three private MutableLiveData streams are
 * exposed read-only, and no other state is shared, so the methods can run in any order or overlap.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belvalix.models.ConfirmAadharOTPRequest
import com.belvalix.utils.handleResponse
import api.ApiRepository
import api.ApiDefaults
import app.core.ResultEvent
import kotlinx.coroutines.launch

class AadharOTPViewModel(private val otpRepository: ApiRepository) : ViewModel() {

    /**
     * Holds ResultEvent-wrapped values, while getStateResponse and updateErrorMessageResponse
     * receive a bare ApiDefaults.INSTANCE followed by the raw repository response.
     */
    private val _initiateAadhaarOTPResponse = MutableLiveData<Any>()

    private val _getStateResponse = MutableLiveData<Any>()

    private val _updateErrorMessageResponse = MutableLiveData<Any>()

    val getStateResponse: LiveData<Any>
        get() = _getStateResponse

    val initiateAadhaarOTPResponse: LiveData<Any>
        get() = _initiateAadhaarOTPResponse

    /**
     * Two quick calls launch two coroutines, and the final value comes from whichever
     * getCustomerState call returns last.
     */
    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.getCustomerState(requestId)
            _getStateResponse.value = response
        }
    }

    val updateErrorMessageResponse: LiveData<Any>
        get() = _updateErrorMessageResponse

    /**
     * The name matches the initiate screen's method, but here the request goes to
     * authenticateOkyc. handleResponse decides what replaces the wrapped first value.
     */
    fun initiateAadhar(token: String, confirmAadharOTPRequest: ConfirmAadharOTPRequest) {
        viewModelScope.launch {
            // Emit loading state with wrapped data
            _initiateAadhaarOTPResponse.value = ResultEvent(ApiDefaults.INSTANCE)

            // Call the repository function for Aadhaar OTP authentication
            val response = otpRepository.authenticateOkyc(token, confirmAadharOTPRequest)

            // Handle the API response using the handleResponse function
            handleResponse(response, _initiateAadhaarOTPResponse)
        }
    }

    /**
     * When the ViewModel is cleared, this coroutine is cancelled along with viewModelScope, so a
     * report still running then publishes nothing.
     */
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.reportWorkflowModuleError(requestId, message)
            _updateErrorMessageResponse.value = response
        }
    }
}
