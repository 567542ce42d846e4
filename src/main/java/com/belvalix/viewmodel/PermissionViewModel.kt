/*
 * Holds a pending URL for the screen to open and runs two ApiRepository calls, permission logging
 * and module-error reporting, publishing each result on LiveData. setOpenUrl and resetUrl write
 * the URL directly. The repository methods launch in viewModelScope and post ApiDefaults.INSTANCE
 * before the result.
 */
package com.belvalix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiDefaults
import api.ApiRepository
import com.belvalix.models.UpdateLocationUpdateRequest
import kotlinx.coroutines.launch

class PermissionViewModel(private val repository: ApiRepository) : ViewModel() {

    private val _openUrl = MutableLiveData<String?>()
    val openUrl: LiveData<String?> get() = _openUrl

    /**
     * LiveData hands its latest value to every new observer, so clearing it to null stops an
     * already-handled URL from being delivered again, for example after a configuration change.
     * Observers must therefore accept null.
     */
    fun resetUrl() {
        _openUrl.value = null
    }

    fun setOpenUrl(url: String) {
        _openUrl.value = url
    }

    private val _updateCustomerLocationResponse = MutableLiveData<Any>()
    val updateCustomerLocationResponse: LiveData<Any> get() = _updateCustomerLocationResponse

    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    val updateErrorMessageResponse: LiveData<Any> get() = _updateErrorMessageResponse

    /**
     * Although named for location, this sends the request through logInitialAppPermission.
     */
    fun updateCustomerLocation(requestId: String?, request: UpdateLocationUpdateRequest) {
        viewModelScope.launch {
            _updateCustomerLocationResponse.value = ApiDefaults.INSTANCE
            val result = repository.logInitialAppPermission(requestId, request)
            _updateCustomerLocationResponse.value = result
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = ApiDefaults.INSTANCE
            val result = repository.reportWorkflowModuleError(requestId, message)
            _updateErrorMessageResponse.value = result
        }
    }
}
