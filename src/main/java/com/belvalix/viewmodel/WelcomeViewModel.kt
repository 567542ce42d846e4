/*
 * Runs four repository calls on behalf of a screen and publishes each result through its own
 * LiveData. Each method launches a coroutine in viewModelScope, pushes ApiDefaults.INSTANCE to its
 * private MutableLiveData, awaits the repository, then pushes the returned ApiResult. The four
 * streams share no state, so their calls may run in any order or overlap.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import api.ApiResult
import com.belvalix.models.UpdateLocationUpdateRequest
import kotlinx.coroutines.launch

class WelcomeViewModel(private val otpRepository: ApiRepository) : ViewModel() {

    /**
     * One backing holder per operation; only this class writes them, while observers see them
     * through the read-only getters below.
     */
    private val _createCustomerStateResponse = MutableLiveData<ApiResult>()
    private val _getStateResponse = MutableLiveData<ApiResult>()
    private val _updateCustomerLocationResponse = MutableLiveData<ApiResult>()
    private val _updateErrorMessageResponse = MutableLiveData<ApiResult>()

    fun createCustomerState(requestId: String?) {
        viewModelScope.launch {

            // Observers receive ApiDefaults.INSTANCE first, then the result. Setting value
            // directly works because viewModelScope runs on the main dispatcher. Two quick calls
            // can finish out of order, so the last value is whichever response returned last.
            _createCustomerStateResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.createCustomerApplication(requestId)
            _createCustomerStateResponse.value = response // Update response data
        }
    }

    val createCustomerStateResponse: LiveData<ApiResult>
        get() = _createCustomerStateResponse

    val getStateResponse: LiveData<ApiResult>
        get() = _getStateResponse

    fun getState(requestId: String?) {
        viewModelScope.launch {

            _getStateResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.getCustomerState(requestId)
            _getStateResponse.value = response // Update response data
        }
    }

    val updateCustomerLocationResponse: LiveData<ApiResult>
        get() = _updateCustomerLocationResponse

    val updateErrorMessageResponse: LiveData<ApiResult>
        get() = _updateErrorMessageResponse

    fun updateCustomerLocation(requestId: String?, request: UpdateLocationUpdateRequest) {
        viewModelScope.launch {

            _updateCustomerLocationResponse.value = ApiDefaults.INSTANCE
            // The location request goes through logInitialAppPermission, and its result lands in
            // updateCustomerLocationResponse.
            val response = otpRepository.logInitialAppPermission(requestId, request)
            _updateCustomerLocationResponse.value = response // Update response data
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {

            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            // If the ViewModel is cleared mid-call, the coroutine is cancelled and no result is
            // posted.
            val response = otpRepository.reportWorkflowModuleError(requestId, message)
            _updateErrorMessageResponse.value = response // Update response data
        }
    }

}
