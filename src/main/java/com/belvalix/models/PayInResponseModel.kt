/*
 * Gson envelope for a pay-in call: code, message and error sit at top level, with the nested
 * PayInResponse under the "response" key.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PayInResponseModel(
    @Expose
    @SerializedName("responseCode")
    var responseCode: Int? = null,
    @Expose
    @SerializedName("responseMessage")
    var responseMessage: String? = null,
    @Expose
    @SerializedName("response")
    var response: PayInResponse? = null,
    @Expose
    @SerializedName("error")
    var error: String? = null
)
