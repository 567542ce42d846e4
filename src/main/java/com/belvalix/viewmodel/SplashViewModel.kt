/*
 * Runs four repository requests in coroutines tied to the ViewModel's lifetime and exposes each
 * outcome through its own read-only LiveData, backed by a private mutable one that only this class
 * writes. Every request method first sets its LiveData to ApiDefaults.INSTANCE and then to the
 * repository's ApiResult, so an active observer sees the default before the result. The four
 * methods share no state and can be called in any order.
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

class SplashViewModel(private val repository: ApiRepository) : ViewModel() {
    val getStateResponse: LiveData<ApiResult>
        get() = _getStateResponse
    private val _getStateResponse: MutableLiveData<ApiResult> = MutableLiveData()
    private  val _updateCustomerWorkFlowResponse : MutableLiveData<ApiResult> = MutableLiveData()
    private val _updateErrorMessageResponse: MutableLiveData<ApiResult> = MutableLiveData()
    private val _updateAppResponse: MutableLiveData<ApiResult> = MutableLiveData()


    fun getState( requestId: String?) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so assigning value directly is allowed
            // here. If the scope is cancelled while the repository call is pending, the second
            // assignment never runs and the default stays.
            _getStateResponse.value = ApiDefaults.INSTANCE
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    val updateAppResponse: LiveData<ApiResult> get() {
        return _updateAppResponse
    }

    val updateCustomerWorkFlowResponse: LiveData<ApiResult> get() {
        return _updateCustomerWorkFlowResponse
    }

    val updateErrorMessageResponse: LiveData<ApiResult> get() {
        return _updateErrorMessageResponse
    }

    fun updateAppMessage(requestId: String?){
        viewModelScope.launch {
            _updateAppResponse.value = ApiDefaults.INSTANCE
            _updateAppResponse.value = repository.getAppVersion(requestId)
        }
    }

    fun updateCustomerWorkFlow(requestId: String?){
        viewModelScope.launch {
            _updateCustomerWorkFlowResponse.value = ApiDefaults.INSTANCE
            _updateCustomerWorkFlowResponse.value = repository.createCustomerWorkflow(requestId)
        }
    }

    /**
     * The message is passed on unchanged together with requestId.
     */
    fun updateErrorMessage(requestId: String?, message: String){
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            _updateErrorMessageResponse.value = repository.reportWorkflowModuleError(requestId, message)
        }
    }

}
