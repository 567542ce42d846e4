/*
 * Sends four customer-workflow requests through the injected repository, each in its own
 * viewModelScope coroutine. Each result is exposed on a separate read-only LiveData backed by a
 * private MutableLiveData. Every call publishes ApiDefaults.INSTANCE first and the repository's
 * ApiResult after, so an observer of one stream sees two values per call. The streams share no
 * state, and nothing in this class orders the calls.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belvalix.models.UpdateLocationUpdateRequest
import api.ApiResult
import api.ApiDefaults
import kotlinx.coroutines.launch

class DashboardViewModel(private val otpRepository: api.ApiRepository) : ViewModel() {

    private val _createCustomerStateResponse = MutableLiveData<ApiResult>()
    fun createCustomerState(requestId: String?) {
        // Overlapping calls launch separate coroutines, so whichever repository call finishes last
        // sets the final value of this stream.
        viewModelScope.launch {
            _createCustomerStateResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.createCustomerApplication(requestId)
            _createCustomerStateResponse.value = response
        }
    }

    val createCustomerStateResponse: LiveData<ApiResult>
        get() = _createCustomerStateResponse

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

    private val _updateCustomerLocationResponse = MutableLiveData<ApiResult>()
    /**
     * Despite the method name, the request is forwarded to logInitialAppPermission, with requestId
     * passed along as given, null included.
     */
    fun updateCustomerLocation(requestId: String?, request: UpdateLocationUpdateRequest) {
        viewModelScope.launch {
            _updateCustomerLocationResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.logInitialAppPermission(requestId, request)
            _updateCustomerLocationResponse.value = response
        }
    }

    val updateCustomerLocationResponse: LiveData<ApiResult>
        get() = _updateCustomerLocationResponse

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
