/*
 * Sends three requests through ApiRepository: fetching customer state, capturing existing bank
 * details and reporting a workflow error. Each public method launches a coroutine in
 * viewModelScope and writes the outcome into its own MutableLiveData, which the UI reads through a
 * matching read-only getter. The methods share only the repository, so they can be called in any
 * order.
 */
package com.belvalix.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import com.belvalix.models.ExistingAccount
import app.core.ResultEvent
import kotlinx.coroutines.launch
import com.belvalix.utils.handleResponse

/**
 * Each request has its own LiveData typed Any, so observers must tell ApiDefaults.INSTANCE, a
 * ResultEvent and the raw repository result apart.
 */
class BankListViewModel constructor(
    private val otpRepository:

    ApiRepository
) : ViewModel()
{


    private val _initiatePannydropResponse : MutableLiveData<Any> = MutableLiveData<Any>();
    private val _getStateResponse : MutableLiveData<Any> = MutableLiveData();

    val getStateResponse : LiveData<Any>
        get() {
            // Returning the mutable holder typed as LiveData keeps writes inside this class.
            return _getStateResponse;
        }

    @SuppressLint("NullSafeMutableLiveData")
    fun getState(requestId: String?)
    {
        // viewModelScope runs on the main thread, so value can be set directly; repeated calls
        // launch separate coroutines whose results may land in either order.
        viewModelScope.launch {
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

    val initiatePannydropResponse : LiveData<Any>
        get() {
            return _initiatePannydropResponse;
        }

    @SuppressLint("NullSafeMutableLiveData")
    fun initiatePanny(token: String, pannyRequest: ExistingAccount)
    {


        viewModelScope.launch {
            // The request runs first; the ResultEvent marker is posted only once it returns, just
            // before handleResponse writes the outcome.
            val response = otpRepository.captureExistingBankDetails(token, pannyRequest);

            _initiatePannydropResponse.value = ResultEvent(ApiDefaults.INSTANCE);



            handleResponse(response, _initiatePannydropResponse)
        }
    }

    fun updateErrorMessage(requestId: String?, message: String)
    {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            val response = otpRepository.reportWorkflowModuleError(requestId,  message);
            _updateErrorMessageResponse.value = response;
        }
    }

}
