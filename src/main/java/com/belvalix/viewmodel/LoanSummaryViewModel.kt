/*
 * Backs the loan summary calls. getState, acceptance and error reporting publish
 * ApiDefaults.INSTANCE and then the raw repository result. The key fact statement and sanction
 * letter calls publish a ResultEvent and then hand the response and their LiveData to
 * handleResponse. openUrl is not fed by any network call; callers set it with setOpenUrl and clear
 * it with resetUrl. Every network method runs in viewModelScope, so a holder ends with the result
 * of whichever of its calls finishes last.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import app.core.ResultEvent
import com.belvalix.models.LoanSummaryRequest
import kotlinx.coroutines.launch
import com.belvalix.utils.handleResponse

class LoanSummaryViewModel(private val otpRepository: ApiRepository) :
    ViewModel() {

    /**
     * Nullable so resetUrl can clear it. LiveData gives its latest value to each new observer, so
     * after a reset a re-subscribing observer gets null instead of the old URL.
     */
    private val _openUrl = MutableLiveData<String?>()
    /**
     * Typed Any? because it gets a ResultEvent here and is also passed to handleResponse, which
     * sets its final value.
     */
    private val _initiateKFAResponse = MutableLiveData<Any?>()
    private val _initiateSansionLetterResponse = MutableLiveData<Any?>()
    private val _initiateAcceptanceResponse = MutableLiveData<Any?>()
    private val _getStateResponse = MutableLiveData<Any?>()
    private val _updateErrorMessageResponse = MutableLiveData<Any?>()

    val getStateResponse: LiveData<Any?> get() = _getStateResponse
    val initiateAcceptanceResponse: LiveData<Any?> get() = _initiateAcceptanceResponse
    val initiateKFAResponse: LiveData<Any?> get() = _initiateKFAResponse
    val initiateSansionLetterResponse: LiveData<Any?> get() = _initiateSansionLetterResponse
    val openUrl: LiveData<String?> get() = _openUrl
    val updateErrorMessageResponse: LiveData<Any?> get() = _updateErrorMessageResponse

    /**
     * Observers of openUrl must treat null as meaning there is no URL to open.
     */
    fun resetUrl() {
        _openUrl.value = null
    }

    /**
     * This uses value rather than postValue, so it must be called on the main thread.
     */
    fun setOpenUrl(url: String) {
        _openUrl.value = url
    }

    /**
     * Takes a nullable requestId, while the document calls below take a token and a request body.
     */
    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE
            val getStateResponse = otpRepository.getCustomerState(requestId)
            _getStateResponse.value = getStateResponse
        }
    }


    fun initiateKFA(token: String, loanSummaryRequest: LoanSummaryRequest) {
        viewModelScope.launch {
            // Here ApiDefaults.instance is set, wrapped in ResultEvent, before the call, so it
            // stands while the request runs.
            _initiateKFAResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val response = otpRepository.viewKeyFactStatement(token, loanSummaryRequest)
            // The mutable holder itself is passed in, so the last value published for this call
            // comes from handleResponse rather than from this method.
            handleResponse(response, _initiateKFAResponse)
        }
    }

    /**
     * Same steps as initiateKFA, but it calls the sanction-letter endpoint and uses its own
     * holder.
     */
    fun initiateSansionLetter(token: String, loanSummaryRequest: LoanSummaryRequest) {
        viewModelScope.launch {
            _initiateSansionLetterResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val response = otpRepository.viewSanctionLetter(token, loanSummaryRequest)
            handleResponse(response, _initiateSansionLetterResponse)
        }
    }

    fun initiateAcceptanceLetter(token: String, loanSummaryRequest: LoanSummaryRequest) {
        viewModelScope.launch {
            // Unlike the two view calls above, this publishes the bare ApiDefaults.instance and
            // the unwrapped result.
            _initiateAcceptanceResponse.value = ApiDefaults.INSTANCE
            val initiateAcceptanceResponse =
                otpRepository.acceptLoanOffer(token, loanSummaryRequest)
            // Observers of this holder see the repository's return value directly, with no
            // ResultEvent wrapper.
            _initiateAcceptanceResponse.value = initiateAcceptanceResponse
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            // This makes the same repository call as LoanStepViewModel.updateErrorMessage but
            // publishes to this ViewModel's own holder.
            val updateErrorMessageResponse = otpRepository.reportWorkflowModuleError(requestId, message)
            _updateErrorMessageResponse.value = updateErrorMessageResponse
        }
    }
}
