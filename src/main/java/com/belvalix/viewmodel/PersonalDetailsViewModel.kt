/*
 * Runs five repository requests for a personal-details step and exposes each request's outcome as
 * read-only LiveData. Each request method launches a coroutine in viewModelScope, posts an
 * ApiDefaults event to its own private MutableLiveData, awaits the ApiRepository call, and then
 * hands the response and that same LiveData to handleResponse. Each request has its own private
 * and public property pair, so observers of one request never receive another request's events.
 * The requests have no required call order, and their coroutines are cancelled when the view model
 * is cleared.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belvalix.models.FullRequest
import com.belvalix.utils.handleResponse
import api.ApiDefaults
import api.ApiRepository
import app.core.ResultEvent
import kotlinx.coroutines.launch

/**
 * otpRepository is the only data source, and every method passes requestId to it unchanged,
 * including null.
 */
class PersonalDetailsViewModel(
    private val otpRepository: ApiRepository
) : ViewModel()
{
    /**
     * The ResultEvent payload type is a star projection, so observers must check which kind of
     * value they received. Each field is updated only from its matching request method.
     */
    private val _initiateDummyDataResponse = MutableLiveData<ResultEvent<*>>()
    private val _emailStatusResponse = MutableLiveData<ResultEvent<*>>()
    private val _getStateResponse = MutableLiveData<ResultEvent<*>>()
    private val _updateErrorMessageResponse = MutableLiveData<ResultEvent<*>>()
    private val _personalInfoResponse = MutableLiveData<ResultEvent<*>>()

    fun emailValidation(requestId: String?, email: String?)
    {
        viewModelScope.launch()
        {
            // Assigning value requires the main thread. This works because viewModelScope runs on
            // the main dispatcher. The ApiDefaults event is set before the suspending call, so it
            // stands while the request runs, until handleResponse is given the response.
            _emailStatusResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val response = otpRepository.verifyEmail(requestId, email)
            handleResponse(response, _emailStatusResponse)
        }
    }

    /**
     * This method fetches the personal-details content using the same pattern as emailValidation.
     */
    fun getDummyData(requestId: String?)
    {
        viewModelScope.launch {
            _initiateDummyDataResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val response = otpRepository.getPersonalDetailsContent(requestId)
            handleResponse(response, _initiateDummyDataResponse)
        }
    }

    val emailStatusResponse: LiveData<ResultEvent<*>>
        get() = _emailStatusResponse

    val getStateResponse: LiveData<ResultEvent<*>>
        get() = _getStateResponse

    val initiateDummyDataResponse: LiveData<ResultEvent<*>>
        get() = _initiateDummyDataResponse

    val personalInfoResponse: LiveData<ResultEvent<*>>
        get() = _personalInfoResponse

    fun getState(requestId: String?)
    {
        viewModelScope.launch {
            _getStateResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val response = otpRepository.getCustomerState(requestId)
            handleResponse(response, _getStateResponse)
        }
    }

    val updateErrorMessageResponse: LiveData<ResultEvent<*>> get()
    {
        return _updateErrorMessageResponse
    }

    /**
     * Repeated calls launch separate coroutines that can overlap. In that case, the LiveData ends
     * with whichever response handleResponse processes last.
     */
    fun updateErrorMessage(requestId: String?, message: String)
    {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val response = otpRepository.reportWorkflowModuleError(requestId, message)
            handleResponse(response, _updateErrorMessageResponse)
        }
    }

    /**
     * The fullRequest value is sent as-is, with no validation done here.
     */
    fun updatePersonalInfo(requestId: String?, fullRequest: FullRequest)
    {
        viewModelScope.launch ()
        {
            _personalInfoResponse.value = ResultEvent(ApiDefaults.INSTANCE)
            val response = otpRepository.submitPersonalDetails(requestId, fullRequest)
            handleResponse(response, _personalInfoResponse)
        }
    }
}
