/*
 * Drives face-match and selfie-score requests, a state lookup and error reporting through
 * ApiRepository. Each method launches a coroutine in viewModelScope, posts ApiDefaults.INSTANCE to
 * its own LiveData, and then awaits one repository call. The two selfie flows wrap values in
 * ResultEvent and pass the raw response, together with the target holder, to handleResponse.
 * getState and updateErrorMessage instead assign the ApiResult directly. No holder is shared
 * between methods, and nothing orders getSelfieScore before updateSelfieScore.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import api.ApiResult
import app.core.ResultEvent
import com.belvalix.models.FaceMatchRequest
import com.belvalix.models.SelfieScoreRequest
import kotlinx.coroutines.launch
import com.belvalix.utils.handleResponse

class SelfieViewModel(private val otpRepository: ApiRepository) : ViewModel() {
    /**
     * These two holders carry ResultEvent wrappers rather than bare ApiResult values, so their
     * observers receive a different type than the observers of getStateResponse and
     * updateErrorMessageResponse.
     */
    private val _initiateFaceMatchResponse: MutableLiveData<ResultEvent<ApiResult>> = MutableLiveData()
    private val _updateFaceMatchScoreResponse: MutableLiveData<ResultEvent<ApiResult>> = MutableLiveData()
    private val _getStateResponse: MutableLiveData<ApiResult> = MutableLiveData()
    private val _updateErrorMessageResponse: MutableLiveData<ApiResult> = MutableLiveData()

   val getStateResponse:LiveData<ApiResult>
       get() = _getStateResponse

    fun getSelfieScore(faceMatchRequest: FaceMatchRequest) {
        viewModelScope.launch {
            // ApiDefaults.instance is set before faceMatch, as getState and updateErrorMessage
            // set it before their requests, so it stands while the call is in flight.
            _initiateFaceMatchResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val response = otpRepository.faceMatch(faceMatchRequest)
            // The result is not assigned here; what reaches _initiateFaceMatchResponse after the
            // default depends on handleResponse.
            handleResponse(response, _initiateFaceMatchResponse)
        }
    }

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = ApiDefaults.INSTANCE
            _getStateResponse.value = otpRepository.getCustomerState(requestId)
        }
    }

    fun updateErrorMessage(requestId: String? ,message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            _updateErrorMessageResponse.value =  otpRepository.reportWorkflowModuleError(requestId, message)
        }
    }
    val initiateFaceMatchResponse :LiveData<ResultEvent<ApiResult>>
        get() = _initiateFaceMatchResponse

    val updateErrorMessageResponse :LiveData<ApiResult>
        get() = _updateErrorMessageResponse

    val updateFaceMatchScoreResponse :LiveData<ResultEvent<ApiResult>>
        get() = _updateFaceMatchScoreResponse


    /**
     * The parameter named getSelfieScore is a SelfieScoreRequest that is sent with requestId to
     * captureSelfie; it is not the method of that name.
     */
    fun updateSelfieScore(requestId: String?, getSelfieScore: SelfieScoreRequest) {
        viewModelScope.launch {
            // This follows the same order as getSelfieScore: ApiDefaults.instance is emitted
            // before captureSelfie runs.
            _updateFaceMatchScoreResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val response = otpRepository.captureSelfie(requestId, getSelfieScore)
            handleResponse(response, _updateFaceMatchScoreResponse)
        }
    }
}
