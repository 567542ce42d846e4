/*
 * Gson envelope for loan metadata: a response code and message, plus data and error, each of which
 * stays null unless present.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoanMetaDataResponse(
    @SerializedName("responseCode") @Expose val responseCode: Int,
    @SerializedName("responseMessage") @Expose val responseMessage: String,
    @SerializedName("data") @Expose val data: LoanMetaData? = null,
    @SerializedName("error") @Expose val error: String? = null
)
