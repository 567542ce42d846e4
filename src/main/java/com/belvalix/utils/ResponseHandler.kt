package com.belvalix.utils

import androidx.lifecycle.MutableLiveData
import api.ApiResult
import app.core.ResultEvent

/**
 * Posts a repository result to the screen as a ResultEvent, so it is handled once.
 */
fun handleResponse(result: ApiResult, liveData: MutableLiveData<in ResultEvent<ApiResult>>) {
    liveData.value = ResultEvent(result)
}
