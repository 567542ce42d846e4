/*
 * Forwards PAN confirmation, customer-state lookups and workflow error reports to the injected
 * repository, each call in its own coroutine on viewModelScope. Each outcome is exposed through
 * its own read-only LiveData. Every call first publishes ApiDefaults.INSTANCE and then the
 * repository's ApiResult, so an observer sees two values per call. The three streams share no
 * state and can be called in any order.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belvalix.models.ConfirmPanRequest
import api.ApiResult
import api.ApiDefaults
import kotlinx.coroutines.launch

class ConfirmPANViewModel(private val otpRepository: api.ApiRepository) : ViewModel() {

    private val _confirmPANResponse = MutableLiveData<ApiResult>()
    fun confirmPAN(token: String, confirmPanRequest: ConfirmPanRequest) {
        // viewModelScope dispatches on the main thread, which the .value setter needs. If the
        // ViewModel is cleared before the repository returns, the coroutine is cancelled and no
        // result is published.
        viewModelScope.launch {
            _confirmPANResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.confirmPan(token, confirmPanRequest)
            _confirmPANResponse.value = response
        }
    }

    val confirmPANResponse: LiveData<ApiResult>
        get() = _confirmPANResponse

    private val _getStateResponse = MutableLiveData<ApiResult>()
    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.getCustomerState(requestId)
            _getStateResponse.value = response
        }
    }

    val getStateResponse: LiveData<ApiResult>
        get() = _getStateResponse

    private val _updateErrorMessageResponse = MutableLiveData<ApiResult>()
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.reportWorkflowModuleError(requestId, message)
            _updateErrorMessageResponse.value = response
        }
    }

    val updateErrorMessageResponse: LiveData<ApiResult>
        get() = _updateErrorMessageResponse
}
