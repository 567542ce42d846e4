/*
 * Starts Aadhaar KYC for a request and also fetches its state, refreshes the captcha and reports
 * errors. Each public method launches a coroutine in viewModelScope. It first sets
 * ApiDefaults.INSTANCE on one private MutableLiveData, then calls one ApiRepository method and
 * publishes what comes back. The four streams are exposed only as read-only LiveData, so only this
 * class writes them. The methods share no other state, so they can be called in any order.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belvalix.models.FetchAadharRequest
import com.belvalix.utils.handleResponse
import api.ApiRepository
import api.ApiDefaults
import app.core.ResultEvent
import kotlinx.coroutines.launch

/**
 * otpRepository is the only data source, and each stream keeps only its latest value.
 */
class AadharInitiateViewModel(private val otpRepository: ApiRepository) : ViewModel() {

    /**
     * Unlike the other three streams, values here are wrapped in ResultEvent, so observers must
     * unwrap them before reading the result.
     */
    private val _initiateAadhaarResponse = MutableLiveData<Any>()

    /**
     * Receives ApiDefaults.INSTANCE and then the raw getCustomerState result, with no wrapping.
     */
    private val _getStateResponse = MutableLiveData<Any>()

    private val _updateErrorMessageResponse = MutableLiveData<Any>()

    private val _updateRefreshCaptchaResponse = MutableLiveData<Any>()

    val getStateResponse: LiveData<Any>
        get() = _getStateResponse

    val initiateAadhaarResponse: LiveData<Any>
        get() = _initiateAadhaarResponse

    /**
     * Publishes the refreshCaptcha result as is through updateRefreshCaptchaResponse, and a null
     * requestId is passed straight through.
     */
    fun getRefereshcaptcha(requestId: String?) {
        viewModelScope.launch {
            // Setting value directly is allowed because viewModelScope runs on the main
            // dispatcher, and observers see this value before the repository result replaces it.
            _updateRefreshCaptchaResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.refreshCaptcha(requestId)
            _updateRefreshCaptchaResponse.value = response
        }
    }

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.getCustomerState(requestId)
            _getStateResponse.value = response
        }
    }

    val updateErrorMessageResponse: LiveData<Any>
        get() = _updateErrorMessageResponse

    val updateRefreshCaptchaResponse: LiveData<Any>
        get() = _updateRefreshCaptchaResponse

    /**
     * Unlike the other methods, this one passes the result through handleResponse instead of
     * assigning it, and the token goes with the request.
     */
    fun initiateAadhar(token: String, fetchAadharRequest: FetchAadharRequest) {
        viewModelScope.launch {
            // Emit loading state
            _initiateAadhaarResponse.value = ResultEvent(ApiDefaults.INSTANCE)

            // Initiate the Aadhaar KYC process via the repository
            val response = otpRepository.initKyc(token, fetchAadharRequest)

            // Handle the API response using the handleResponse function
            handleResponse(response, _initiateAadhaarResponse)
        }
    }

    /**
     * If the ViewModel is cleared before reportWorkflowModuleError returns, viewModelScope cancels
     * this coroutine and nothing is published.
     */
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.reportWorkflowModuleError(requestId, message)
            _updateErrorMessageResponse.value = response
        }
    }
}
