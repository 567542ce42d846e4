/*
 * Runs three ApiRepository calls for one request id: fetching customer state, creating the
 * customer workflow and reporting a module error. Each outcome is published on its own LiveData.
 * Each method launches in viewModelScope and posts ApiDefaults.INSTANCE first, then the repository
 * result, so observers get two values per call.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import kotlinx.coroutines.launch

class PaymentSuccessViewModel(
    private val repository: ApiRepository
) : ViewModel() {

    private val _getStateResponse = MutableLiveData<Any>()
    val getStateResponse: LiveData<Any> get() = _getStateResponse

    private val _updateCustomerWorkFlowResponse = MutableLiveData<Any>()
    val updateCustomerWorkFlowResponse: LiveData<Any> get() = _updateCustomerWorkFlowResponse

    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    val updateErrorMessageResponse: LiveData<Any> get() = _updateErrorMessageResponse

    /**
     * requestId may be null and is handed to the repository unchanged.
     */
    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE
            val result = repository.getCustomerState(requestId)
            _getStateResponse.value = result
        }
    }

    fun updateCustomerWorkFlow(requestId: String?) {
        viewModelScope.launch {
            // Writing value directly is allowed here because viewModelScope runs on the main
            // thread.
            _updateCustomerWorkFlowResponse.value = ApiDefaults.INSTANCE
            val result = repository.createCustomerWorkflow(requestId)
            _updateCustomerWorkFlowResponse.value = result
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            val result = repository.reportWorkflowModuleError(requestId, message)
            _updateErrorMessageResponse.value = result
        }
    }
}
