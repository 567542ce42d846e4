/*
 * Turns four ApiRepository calls (captcha refresh, customer state, KYC start and error reporting)
 * into observable UI state. Each method launches its own coroutine, which is cancelled when the
 * ViewModel is cleared, and writes only to the private MutableLiveData behind its public LiveData.
 * The streams share no state, so the methods may be called in any order.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiRepository
import api.ApiDefaults
import app.core.ResultEvent
import com.belvalix.models.FetchAadharRequest
import com.belvalix.utils.handleResponse
import kotlinx.coroutines.launch

/**
 * Each request posts ApiDefaults.INSTANCE, then the repository result, into its own LiveData.
 * viewModelScope runs on the main thread, so plain value assignment works.
 */
class DigiLockerViewModel(
    private val otpRepository: ApiRepository
) : ViewModel() {

    /**
     * A getter-only property has no backing field, so it reads the private field declared below at
     * access time, and the declaration order does not matter.
     */
    val getStateResponse: LiveData<Any?>
        get() = _getStateResponse

    val initiateAadhaarResponse: LiveData<Any?>
        get() = _initiateAadhaarResponse

    /**
     * Calling this again before the first result arrives starts a second coroutine, and whichever
     * result is assigned last stays in the stream.
     */
    fun getRefereshcaptcha(requestId: String?) {
        viewModelScope.launch {
            _updateRefreshCaptchaResponse.value = ApiDefaults.INSTANCE

            otpRepository.refreshCaptcha(requestId).let { result ->
                _updateRefreshCaptchaResponse.value = result
            }
        }
    }

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE

            otpRepository.getCustomerState(requestId).let { result ->
                _getStateResponse.value = result
            }
        }
    }

    val updateErrorMessageResponse: LiveData<Any?>
        get() = _updateErrorMessageResponse

    val updateRefreshCaptchaResponse: LiveData<Any?>
        get() = _updateRefreshCaptchaResponse


    /**
     * Each of these starts with no value, so observers get nothing until the matching request
     * runs.
     */
    private val _initiateAadhaarResponse = MutableLiveData<Any?>()
    private val _getStateResponse = MutableLiveData<Any?>()
    private val _updateErrorMessageResponse = MutableLiveData<Any?>()
    private val _updateRefreshCaptchaResponse = MutableLiveData<Any?>()

    /**
     * handleResponse receives both the raw result and the target LiveData, so the value observers
     * finally see is decided there, not here.
     */
    fun initiateAadhar(token: String, fetchAadharRequest: FetchAadharRequest) {
        viewModelScope.launch {
            // Loading is set before initKyc, like the others. Values in this stream are wrapped
            // in ResultEvent, unlike the others.
            _initiateAadhaarResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            otpRepository.initKyc(token, fetchAadharRequest).let { result ->
                handleResponse(result, _initiateAadhaarResponse)
            }
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE

            otpRepository.reportWorkflowModuleError(requestId, message).let { result ->
                _updateErrorMessageResponse.value = result
            }
        }
    }

}
