/*
 * Carries an error code and message, both optional, read by Gson from errorCode and errorMessage.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AtrWorkflowModuleError(
    @Expose
    @SerializedName("errorCode")
    var errorCode: String? = null,

    @Expose
    @SerializedName("errorMessage")
    var errorMessage: String? = null
)
