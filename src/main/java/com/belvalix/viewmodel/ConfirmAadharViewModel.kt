/*
 * Sends three requests through ApiRepository: fetching customer state, confirming an Aadhaar
 * number with an OTP and reporting a workflow error. Each method launches a coroutine in
 * viewModelScope that first posts ApiDefaults.INSTANCE, raw or wrapped, and then the result to its
 * own MutableLiveData, exposed read-only through a getter. Only the repository is shared, so no
 * call order is required.
 */
package com.belvalix.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import com.belvalix.models.ConfirmAadhaarwithOTPRequest
import app.core.ResultEvent
import kotlinx.coroutines.launch
import com.belvalix.utils.handleResponse

/**
 * Each request owns a LiveData typed Any. Observers receive ApiDefaults.INSTANCE, a ResultEvent or
 * the repository's result and must check which one they got.
 */
class ConfirmAadharViewModel constructor(
    private val otpRepository:
    ApiRepository
) : ViewModel()
{


    /**
     * Written only by initiateAadharView; after the pending marker it holds whatever
     * handleResponse publishes.
     */
    private val _initiateAadhaarViewResponse : MutableLiveData<Any> = MutableLiveData<Any>();
    private val _getStateResponse : MutableLiveData<Any> = MutableLiveData();

    val getStateResponse : LiveData<Any>
        get() {
            return _getStateResponse;
        }

    /**
     * Silences lint's null-safety check for the value assignments below.
     */
    @SuppressLint("NullSafeMutableLiveData")
    fun getState(requestId: String?)
    {
        viewModelScope.launch {
            // Set before the suspending getCustomerState call, so observers see the marker before
            // the result; the coroutine is cancelled if the ViewModel is cleared first.
            _getStateResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.getCustomerState(requestId);
            _getStateResponse.value = response;
        }
    }

    private val _updateErrorMessageResponse : MutableLiveData<Any> = MutableLiveData();

    val updateErrorMessageResponse : LiveData<Any>
        get() {
            return _updateErrorMessageResponse;
        }

    val initiateAadhaarViewResponse : LiveData<Any>
        get() {
            return _initiateAadhaarViewResponse;
        }

    @SuppressLint("NullSafeMutableLiveData")
    fun initiateAadharView(token: String, confirmAadharOTPRequest: ConfirmAadhaarwithOTPRequest)
    {
        viewModelScope.launch {
            // This reset is wrapped in ResultEvent and sent before confirmAadhaarWithOtp, so the
            // request shows as pending until handleResponse publishes the outcome.
            _initiateAadhaarViewResponse.value = ResultEvent(ApiDefaults.INSTANCE);

            val response = otpRepository.confirmAadhaarWithOtp(token, confirmAadharOTPRequest);



            handleResponse(response, _initiateAadhaarViewResponse)
        }
    }

    fun updateErrorMessage(requestId: String?, message: String)
    {
        viewModelScope.launch {
            // Unlike initiateAadharView, both the marker and the response are posted raw, not
            // wrapped in ResultEvent.
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.reportWorkflowModuleError(requestId,  message);
            _updateErrorMessageResponse.value = response;
        }
    }

}
