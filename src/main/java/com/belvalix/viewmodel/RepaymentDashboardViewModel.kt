/*
 * Exposes five repository calls about a loan request to the UI, each through its own LiveData
 * stream. Every public method launches a coroutine in viewModelScope, sets its stream to
 * ApiDefaults.INSTANCE, then sets it to the repository's result, so an observer sees two values
 * per call in that order. The streams share no state, and the methods can be called in any order.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import kotlinx.coroutines.launch

class RepaymentDashboardViewModel(private val repository: ApiRepository) : ViewModel() {

    /**
     * Typed Any so one stream can carry both ApiDefaults.INSTANCE and whatever object the
     * repository returns; only these private copies are written, while the UI reads the LiveData
     * views below.
     */
    private val _getCustomerRepaymentResponse = MutableLiveData<Any>()
    private val _getPayInResponse = MutableLiveData<Any>()
    private val _updateCustomerWorkFlowResponse = MutableLiveData<Any>()
    private val _getStateResponse = MutableLiveData<Any>()
    private val _updateErrorMessageResponse = MutableLiveData<Any>()

    val getCustomerRepaymentResponse: LiveData<Any> = _getCustomerRepaymentResponse
    val getPayInResponse: LiveData<Any> = _getPayInResponse
    val getStateResponse: LiveData<Any> = _getStateResponse
    val updateCustomerWorkFlowResponse: LiveData<Any> = _updateCustomerWorkFlowResponse
    val updateErrorMessageResponse: LiveData<Any> = _updateErrorMessageResponse

    /**
     * Setting value directly rather than using postValue relies on viewModelScope dispatching on
     * the main thread.
     */
    fun getLoanRepaymentDetails(requestId:String?){
        viewModelScope.launch() {
            _getCustomerRepaymentResponse.value = ApiDefaults.INSTANCE
            val response = repository.getLoanDetails(requestId)
            _getCustomerRepaymentResponse.value = response
        }
    }

    fun getPayInResponse(requestId: String?) {
        viewModelScope.launch() {
            _getPayInResponse.value = ApiDefaults.INSTANCE
            val response = repository.initiatePayin(requestId)
            _getPayInResponse.value = response
        }
    }

    fun getState(requestId: String?) {
        viewModelScope.launch() {
            _getStateResponse.value = ApiDefaults.INSTANCE
            val response = repository.getCustomerState(requestId)
            _getStateResponse.value = response
        }
    }

    fun updateCustomerWorkFlow(requestId: String?) {
        viewModelScope.launch() {
            _updateCustomerWorkFlowResponse.value = ApiDefaults.INSTANCE
            val response = repository.createCustomerWorkflow(requestId)
            _updateCustomerWorkFlowResponse.value = response
        }
    }
    /**
     * Unlike the other calls, this one also forwards the caller's message text to the repository
     * along with requestId.
     */
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch() {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            val response = repository.reportWorkflowModuleError(requestId, message)
            _updateErrorMessageResponse.value = response
        }
    }
}
