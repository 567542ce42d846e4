/*
 * Exposes three ApiRepository calls (customer state, DigiLocker redirect confirmation and error
 * reporting) as LiveData for the UI. Each method launches a coroutine in viewModelScope that first
 * sets ApiDefaults.INSTANCE as a loading marker, then stores the unwrapped repository result in
 * its own stream. The streams are independent of each other.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiRepository
import api.ApiDefaults
import kotlinx.coroutines.launch

class DigilockerStatusViewmodel(
    private val repository: ApiRepository
) : ViewModel() {

    val getStateResponse: LiveData<Any?>
        get() = _getStateResponse

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE

            repository.getCustomerState(requestId).let { result -> _getStateResponse.value = result }
        }
    }

    val updateDigilockerStatusResponse: LiveData<Any?>
        get() = _updateDigilockerStatusResponse

    /**
     * The redirect is always confirmed with true, and this class offers no way to send false.
     */
    fun updateDigilockerStatus(requestId: String?) {
        viewModelScope.launch {
            _updateDigilockerStatusResponse.value = ApiDefaults.INSTANCE

            repository.confirmDigilockerRedirect(requestId, true).let { result -> _updateDigilockerStatusResponse.value = result }
        }
    }

    val updateErrorMessageResponse: LiveData<Any?>
        get() = _updateErrorMessageResponse

    /**
     * The message is forwarded unchanged, and its result lands only in updateErrorMessageResponse,
     * not in the state stream.
     */
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE

            repository.reportWorkflowModuleError(requestId, message).let { result -> _updateErrorMessageResponse.value = result }
        }
    }

    private val _getStateResponse = MutableLiveData<Any?>()
    private val _updateErrorMessageResponse = MutableLiveData<Any?>()
    private val _updateDigilockerStatusResponse = MutableLiveData<Any?>()

}
