/*
 * Wraps four ApiRepository calls as LiveData streams. Each method launches a coroutine in
 * viewModelScope, which is cancelled when the ViewModel is cleared. The coroutine first sets its
 * own LiveData to ApiDefaults.INSTANCE, then sets it to the repository result. The four streams
 * share no state, so calls may overlap. Each stream is typed Any, so observers must check the type
 * of each value.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import kotlinx.coroutines.launch

class MarkForClosureViewModel(private val repository: ApiRepository): ViewModel() {
    /**
     * Written only inside this class and exposed read-only through getStateResponse.
     */
    private val _getStateResponse = MutableLiveData<Any>()
    val getStateResponse: LiveData<Any> get() = _getStateResponse

    private val _updateCustomerWorkFlowResponse = MutableLiveData<Any>()
    val updateCustomerWorkFlowResponse: LiveData<Any> get() = _updateCustomerWorkFlowResponse

    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    val updateErrorMessageResponse: LiveData<Any> get() = _updateErrorMessageResponse

    private val _getCustomerRepaymentResponse = MutableLiveData<Any>()
    val getCustomerRepaymentResponse: LiveData<Any> get() = _getCustomerRepaymentResponse

    fun getLoanRepaymentDetails(requestId: String?) {
        viewModelScope.launch {
            // Observers get ApiDefaults.INSTANCE before the result. Repeated calls each post their
            // own result, and the one that finishes last stays.
            _getCustomerRepaymentResponse.value = ApiDefaults.INSTANCE
            val result = repository.getLoanDetails(requestId)
            _getCustomerRepaymentResponse.value = result
        }
    }

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE
            val result = repository.getCustomerState(requestId)
            _getStateResponse.value = result
        }
    }

    fun updateCustomerWorkFlow(requestId: String?){
        viewModelScope.launch {
            _updateCustomerWorkFlowResponse.value = ApiDefaults.INSTANCE
            val result = repository.createCustomerWorkflow(requestId)
            _updateCustomerWorkFlowResponse.value = result
        }
    }

    /**
     * The message goes to the repository with requestId, and its result is posted only to
     * updateErrorMessageResponse.
     */
    fun updateErrorMessage(requestId: String?, message: String){
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            val result = repository.reportWorkflowModuleError(requestId, message)
            _updateErrorMessageResponse.value = result
        }
    }
}
