/*
 * Exposes four LiveData streams: bank lookup, customer state, bank-detail capture and error
 * reporting. Each stream is filled by a coroutine in viewModelScope that calls ApiRepository.
 * Every call first posts ApiDefaults.INSTANCE to its stream and then replaces it with what the
 * repository returns, so an observer sees two values per call. The streams are typed Any, which
 * lets them carry raw results as well as ResultEvent wrappers.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import app.core.ResultEvent
import com.belvalix.models.AccountRequest
import kotlinx.coroutines.launch
import com.belvalix.utils.handleResponse

class PannydropViewModel(
    private val otpRepository: ApiRepository
) : ViewModel() {

    /**
     * Typed Any so it can hold the ResultEvent set in initiatePanny.
     */
    private val _initiatePannydropResponse = MutableLiveData<Any>()
    val initiatePannydropResponse: LiveData<Any> get() = _initiatePannydropResponse

    private val _getStateResponse = MutableLiveData<Any>()
    val getStateResponse: LiveData<Any> get() = _getStateResponse

    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    val updateErrorMessageResponse: LiveData<Any> get() = _updateErrorMessageResponse

    private val _getBankResponse = MutableLiveData<Any>()
    val getBankResponse: LiveData<Any> get() = _getBankResponse

    /**
     * Each call launches its own coroutine, so overlapping calls can finish in any order, and the
     * stream keeps whichever result arrives last.
     */
    fun getBankList(token: String) {
        viewModelScope.launch {
            _getBankResponse.value = ApiDefaults.INSTANCE
            val result = otpRepository.getBanks(token)
            _getBankResponse.value = result
        }
    }

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE
            val result = otpRepository.getCustomerState(requestId)
            _getStateResponse.value = result
        }
    }

    /**
     * Unlike the other calls, this one wraps its values: ResultEvent(ApiDefaults) is set before
     * captureBankDetails, and handleResponse receives both the result and this LiveData.
     */
    fun initiatePanny(token: String, pannyRequest: AccountRequest) {
        viewModelScope.launch {
            _initiatePannydropResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val result = otpRepository.captureBankDetails(token, pannyRequest)
            // The result is not assigned here, so the stream only changes again if handleResponse
            // writes to it.
            handleResponse(result, _initiatePannydropResponse)
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            val result = otpRepository.reportWorkflowModuleError(requestId, message)
            _updateErrorMessageResponse.value = result
        }
    }
}
