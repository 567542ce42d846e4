/*
 * Uses the same request pattern as SplashViewModel for three calls: customer state, workflow
 * creation and error reporting. Each call writes ApiDefaults.INSTANCE and then the repository's
 * ApiResult into a private MutableLiveData that is exposed read-only. Requests run in
 * viewModelScope, so they end with the ViewModel and may overlap. Overlapping calls to one method
 * can set its LiveData in the order they finish.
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

class TechnicalIssueViewModel (private val repository: ApiRepository) : ViewModel() {
    private  val _getStateResponse: MutableLiveData<ApiResult> =MutableLiveData()
    private  val _updateCustomerWorkFlowResponse : MutableLiveData<ApiResult> = MutableLiveData()
    private val _updateErrorMessageResponse: MutableLiveData<ApiResult> = MutableLiveData()

    val getStateResponse: LiveData<ApiResult>
        get()=_getStateResponse

    fun getState(requestId: String?){
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    val updateCustomerWorkFlowResponse: LiveData<ApiResult> get() {
        return _updateCustomerWorkFlowResponse
    }

    val updateErrorMessageResponse: LiveData<ApiResult> get() {
        return _updateErrorMessageResponse
    }

    fun updateCustomerWorkFlow(requestId: String?){
        viewModelScope.launch {
            _updateCustomerWorkFlowResponse.value = ApiDefaults.INSTANCE
            _updateCustomerWorkFlowResponse.value = repository.createCustomerWorkflow(requestId)
        }
    }

    /**
     * A null requestId is forwarded as is, so how it is handled is up to the repository.
     */
    fun updateErrorMessage(requestId: String?, message: String){
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            _updateErrorMessageResponse.value = repository.reportWorkflowModuleError(requestId, message)
        }
    }
}
