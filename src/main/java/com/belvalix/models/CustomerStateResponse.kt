/*
 * Gson-mapped response envelope: request id, message, numeric code and nested payload, each
 * nullable and left null when its JSON key is absent.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CustomerStateResponse {
    @Expose
    @SerializedName("requestId")
    var requestId: String? = null
    @Expose
    @SerializedName("responseMessage")
    var responseMessage: String? = null
    @Expose
    @SerializedName("responseCode")
    var responseCode: Int? = null
    @Expose
    @SerializedName("response")
    var response: CStateResponse? = null

}
