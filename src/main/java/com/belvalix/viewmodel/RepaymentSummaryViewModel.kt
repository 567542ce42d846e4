/*
 * Runs five independent request/result pairs against ApiRepository: each public method launches a
 * coroutine in viewModelScope, writes ApiDefaults.INSTANCE to its own MutableLiveData, suspends on
 * one repository call, and then writes the returned ApiResult to that same holder. Views observe
 * the read-only LiveData getters, so they see the default value first and the result afterwards.
 * The holders share no state, and the code enforces no call order. Calling a method twice launches
 * two coroutines, and whichever repository call finishes last leaves its result as the value.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import api.ApiResult
import kotlinx.coroutines.launch

class RepaymentSummaryViewModel(
    private val repository: ApiRepository
) : ViewModel() {

    /**
     * Each private mutable holder is written only by the method of the matching name below, and
     * the public getter exposes it as read-only LiveData.
     */
    private val _getCustomerRepaymentResponse = MutableLiveData<ApiResult>()
    private val _getPayInResponse = MutableLiveData<ApiResult>()
    private val _updateCustomerWorkFlowResponse = MutableLiveData<ApiResult>()
    private val _updateErrorMessageResponse = MutableLiveData<ApiResult>()
    private val _getStateResponse = MutableLiveData<ApiResult>()

    val getCustomerRepaymentResponse :LiveData<ApiResult>
          get() = _getCustomerRepaymentResponse

    val getPayInResponse :LiveData<ApiResult>
        get() = _getPayInResponse

    val getStateResponse :LiveData<ApiResult>
        get() = _getStateResponse

   val updateCustomerWorkFlowResponse :LiveData<ApiResult>
      get() = _updateCustomerWorkFlowResponse

    val   updateErrorMessageResponse :LiveData<ApiResult>
         get() = _updateErrorMessageResponse

    fun getLoanRepaymentDetails(requestId: String?) {
        viewModelScope.launch {
            // Assigning value directly is allowed because viewModelScope dispatches on the main
            // thread; the default stays in place until getLoanDetails resumes with its result.
            _getCustomerRepaymentResponse.value = ApiDefaults.INSTANCE
            _getCustomerRepaymentResponse.value = repository.getLoanDetails(requestId)
        }
    }

    fun getPayInResponse(requestId: String?) {
        viewModelScope.launch {
            _getPayInResponse.value = ApiDefaults.INSTANCE
            _getPayInResponse.value = repository.initiatePayin(requestId)
        }
    }

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    fun updateCustomerWorkFlow(requestId: String?) {
        viewModelScope.launch {
            _updateCustomerWorkFlowResponse.value = ApiDefaults.INSTANCE
            _updateCustomerWorkFlowResponse.value =  repository.createCustomerWorkflow(requestId)
        }
    }

    /**
     * requestId may be null and is forwarded unchanged, along with message, to
     * reportWorkflowModuleError.
     */
    fun updateErrorMessage(requestId: String? ,message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value= ApiDefaults.INSTANCE
            _updateErrorMessageResponse.value = repository.reportWorkflowModuleError(requestId, message)
        }
    }

}
