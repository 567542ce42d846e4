/*
 * Runs the document-signing OTP steps of a loan flow through one ApiRepository, along with the
 * state lookup and error reporting. Each method launches a coroutine in viewModelScope, sets a
 * placeholder first and then sets the outcome. The methods produce two value shapes. generateOTP
 * and initiateAggrementLetter wrap the placeholder in ResultEvent and pass the raw response to
 * handleResponse. getState, submitOTP and updateErrorMessage store the repository result directly,
 * so observers of the different LiveData must handle both forms.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import app.core.ResultEvent
import com.belvalix.models.SubmitDocumentOTP
import com.belvalix.utils.handleResponse
import kotlinx.coroutines.launch

/*Initiate OTP,Submit OTP API*/

class LoanAggrementViewModel(private val otpRepository: ApiRepository) : ViewModel() {
    /**
     * All five holders are typed Any, and other classes can read them only through the read-only
     * getters below.
     */
    private val _initiateOTPResponse = MutableLiveData<Any>()
    private val _submitOTPResponse = MutableLiveData<Any>()
    private val _getStateResponse = MutableLiveData<Any>()
    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    private val _initiateAggrementLetterResponse = MutableLiveData<Any>()

    fun generateOTP(token: String) {
        viewModelScope.launch {
            // Set before the repository call, so the placeholder is visible while the request
            // is pending, until handleResponse is given this same LiveData.
            _initiateOTPResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val response = otpRepository.generateDocSigningOtp(token)
            handleResponse(response, _initiateOTPResponse)
        }
    }

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE
            _getStateResponse.value = otpRepository.getCustomerState(requestId)
        }
    }

    val initiateAggrementLetterResponse: LiveData<Any> get() = _initiateAggrementLetterResponse

    val initiateOTPResponse: LiveData<Any> get() = _initiateOTPResponse
    val getStateResponse: LiveData<Any> get() =  _getStateResponse
    val submitOTPResponse: LiveData<Any> get() = _submitOTPResponse
    val updateErrorMessageResponse: LiveData<Any> get() = _updateErrorMessageResponse


    fun initiateAggrementLetter(token: String) {
        viewModelScope.launch {
            // This follows the same sequence as generateOTP: a ResultEvent placeholder, then
            // handleResponse on the same holder.
            _initiateAggrementLetterResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val response = otpRepository.viewLoanAgreement(token)
            handleResponse(response, _initiateAggrementLetterResponse)
        }
    }

    fun submitOTP(token: String, submitOTPRequest: SubmitDocumentOTP) {
        viewModelScope.launch {
            // Unlike generateOTP, this placeholder is not wrapped in ResultEvent, and the returned
            // value is stored as it is.
            _submitOTPResponse.value = ApiDefaults.INSTANCE
            _submitOTPResponse.value = otpRepository.submitDocSigningOtp(token, submitOTPRequest)
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            // Overlapping calls are not cancelled, so the last request to finish decides the final
            // value.
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            _updateErrorMessageResponse.value = otpRepository.reportWorkflowModuleError(requestId, message)
        }
    }
}
