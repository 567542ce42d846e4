/*
 * Sends an OTP request through ApiRepository and holds a URL for observers. sendOTP posts
 * ApiDefaults.INSTANCE to otpResponse, then the repository result. setOpenUrl and resetUrl set
 * openUrl directly, so they must run on the main thread.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import com.belvalix.models.MobileNumberRequest
import kotlinx.coroutines.launch

class MobileNumberViewModel(private val otpRepository: ApiRepository) : ViewModel() {
    private val _otpResponse = MutableLiveData<Any>()
    val otpResponse: LiveData<Any> get() = _otpResponse
    private val _openUrl = MutableLiveData<String?>()
    val openUrl: LiveData<String?> get() = _openUrl

    /**
     * LiveData gives a new observer the latest value, so after this it gets null rather than the
     * last URL.
     */
    fun resetUrl() {
        _openUrl.value = null
    }
    fun sendOTP(mobileNumberRequest: MobileNumberRequest) {
        viewModelScope.launch {
            _otpResponse.value = ApiDefaults.INSTANCE
            val result = otpRepository.initiateOtp(mobileNumberRequest)
            _otpResponse.value = result
        }
    }

    fun setOpenUrl(url: String){
        _openUrl.value = url
    }
}
