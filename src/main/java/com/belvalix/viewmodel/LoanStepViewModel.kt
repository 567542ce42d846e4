/*
 * Runs the loan-step network calls. Each public method launches a coroutine in viewModelScope,
 * sets its own LiveData to ApiDefaults.INSTANCE, waits for one ApiRepository call and then
 * publishes that call's result to the same LiveData. The four holders are independent, so
 * observers of one operation never see another operation's result. Work still running is cancelled
 * when the ViewModel is cleared.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import kotlinx.coroutines.launch

class LoanStepViewModel(private val repository: ApiRepository) : ViewModel() {
    /**
     * Typed Any so one holder can carry both the ApiDefaults.INSTANCE value and the repository
     * result.
     */
    private val _getStateResponse = MutableLiveData<Any>()
    private val _updateBackFromPanResponse = MutableLiveData<Any>()
    private val _updateBackFromAadhaarResponse = MutableLiveData<Any>()
    private val _updateErrorMessageResponse = MutableLiveData<Any>()

    val getStateResponse : LiveData<Any> get() = _getStateResponse
    val updateBackFromPanResponse : LiveData<Any> get() = _updateBackFromPanResponse
    val updateBackFromAadhaarResponse : LiveData<Any> get() = _updateBackFromAadhaarResponse
    val updateErrorMessageResponse : LiveData<Any> get() = _updateErrorMessageResponse

    fun getState(requestId: String?) {
        viewModelScope.launch {
            // This is set before the suspend call, so observers keep this value until the call
            // returns. If getState is called twice, two coroutines run and the one that finishes
            // last sets the final value.
            _getStateResponse.value = ApiDefaults.INSTANCE
            val getStateResponse = repository.getCustomerState(requestId)
            _getStateResponse.value = getStateResponse
        }
    }

    fun updateBackFromAadhaar(requestId: String?) {
        viewModelScope.launch {
            _updateBackFromAadhaarResponse.value = ApiDefaults.INSTANCE
            // The result goes to the Aadhaar holder even though the local variable is named
            // getStateResponse.
            val getStateResponse = repository.moveBackFromOkyc(requestId)
            _updateBackFromAadhaarResponse.value = getStateResponse
        }
    }

    fun updateBackFromPan(requestId: String?) {
        viewModelScope.launch {
            _updateBackFromPanResponse.value = ApiDefaults.INSTANCE
            val getStateResponse = repository.moveBackFromPan(requestId)
            _updateBackFromPanResponse.value = getStateResponse
        }
    }

    /**
     * The message is passed to the repository unchanged, together with requestId.
     */
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            val updateErrorMessageResponse = repository.reportWorkflowModuleError(requestId, message)
            _updateErrorMessageResponse.value = updateErrorMessageResponse
        }
    }
}
