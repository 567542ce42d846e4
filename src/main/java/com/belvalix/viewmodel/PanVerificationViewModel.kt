/*
 * Runs three server calls for PAN verification. Each call runs in a viewModelScope coroutine that
 * first sets ResultEvent(ApiDefaults.INSTANCE) on its stream. It then hands the repository result
 * and that stream to handleResponse, which decides the final value. Because the placeholder is
 * wrapped in ResultEvent, observers get a ResultEvent while the request runs.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import app.core.ResultEvent
import com.belvalix.utils.handleResponse
import com.belvalix.models.UpdatePANRequest
import kotlinx.coroutines.launch

class PanVerificationViewModel(private val otpRepository: ApiRepository) : ViewModel() {

    /**
     * The streams are typed Any because each one holds the ResultEvent placeholder and whatever
     * handleResponse later sets.
     */
    private val _getStateResponse = MutableLiveData<Any>()
    private val _updatePANResponse = MutableLiveData<Any>()
    private val _updateErrorMessageResponse = MutableLiveData<Any>()

    val getStateResponse: LiveData<Any> = _getStateResponse
    val updatePANResponse: LiveData<Any> = _updatePANResponse
    val updateErrorMessageResponse: LiveData<Any> = _updateErrorMessageResponse

    fun getState(requestId: String?) {
        viewModelScope.launch {
            // The placeholder is set before the request, so observers see it during the call.
            _getStateResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val result = otpRepository.getCustomerState(requestId)
            // The MutableLiveData itself is passed in, so the final write happens inside
            // handleResponse and not here.
            handleResponse(result, _getStateResponse)
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
             // This follows the same order as getState: placeholder first, then request, then
             // handleResponse.
             _updateErrorMessageResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val result = otpRepository.reportWorkflowModuleError(
                requestId,
                message
            )
            handleResponse(result, _updateErrorMessageResponse)
        }
    }

    /**
     * Only this call needs a token, which goes to fetchPan together with the request body.
     */
    fun updatePAN(token: String, updatePANRequest: UpdatePANRequest) {
        viewModelScope.launch {
            _updatePANResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val result = otpRepository.fetchPan(token, updatePANRequest)
            // This shares the same placeholder-then-handleResponse sequence, writing to
            // updatePANResponse.
            handleResponse(result, _updatePANResponse)
        }
    }
}
