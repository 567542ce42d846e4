/*
 * Gson-parsed reply holding a numeric response code, a message and a nested InitiateOTPRequest
 * object; each field stays null when its JSON key is absent.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MobileNumberResponse(
    @Expose @SerializedName(value = "initiateOTPRequest") var initiateOTPRequest: InitiateOTPRequest? = null,
    @Expose @SerializedName(value = "responseCode") var responseCode: Int? = null,
    @Expose @SerializedName(value = "responseMessage") var responseMessage: String? = null
)
