/*
 * Publishes the results of four loan-workflow requests as LiveData, each filled by its own
 * coroutine in viewModelScope. Every public method follows the same order: it first sets
 * ApiDefaults.INSTANCE, then replaces it with whatever the repository call returns, so an observer
 * gets two values per call. All values are typed Any, so observers must check the runtime type
 * themselves.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import kotlinx.coroutines.launch

class FinalDisbursalViewModel(private val repository: ApiRepository) : ViewModel() {

    /**
     * Only this class can write the private mutable holders; the public getters expose the same
     * objects as read-only LiveData.
     */
    private val _getCustomerRepaymentResponse = MutableLiveData<Any>()
    val getCustomerRepaymentResponse: LiveData<Any>
        get() = _getCustomerRepaymentResponse

    private val _getStateResponse = MutableLiveData<Any>()
    val getStateResponse: LiveData<Any>
        get() = _getStateResponse

    private val _updateErrorMessageResponse = MutableLiveData<Any>()

    private val _updateCustomerWorkFlowResponse = MutableLiveData<Any>()

    fun getLoanRepaymentDetails(requestId: String?) {
        viewModelScope.launch {
            // Each call starts a new coroutine and does not cancel earlier ones, so overlapping
            // calls may finish in either order, and the last one to finish sets the final value.
            _getCustomerRepaymentResponse.value = ApiDefaults.INSTANCE
            _getCustomerRepaymentResponse.value = repository.getLoanDetails(requestId)
        }
    }

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    val updateCustomerWorkFlowResponse: LiveData<Any>
        get() = _updateCustomerWorkFlowResponse

    val updateErrorMessageResponse: LiveData<Any>
        get() = _updateErrorMessageResponse

    fun updateCustomerWorkFlow(
        requestId: String?
    ) {
        viewModelScope.launch {

            _updateCustomerWorkFlowResponse.value = ApiDefaults.INSTANCE
            // The request id is passed as the repository's token argument.
            _updateCustomerWorkFlowResponse.value =
                repository.createCustomerWorkflow(
                    token = requestId
                )
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            _updateErrorMessageResponse.value = repository.reportWorkflowModuleError(requestId, message)
        }
    }
}
