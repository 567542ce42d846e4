/*
 * Gson model of a pay-in reply; absent JSON keys leave either field null.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PayInResponse (
    @Expose
    @SerializedName("status")
    var status: Int? = null,
    @Expose
    @SerializedName("data")
    var data: String? = null
)
