/*
 * Request body carrying an Aadhaar number and a captcha. Both fields are mutable and default to
 * null, so either can be left unset.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FetchAadharRequest  (
    @SerializedName("aadhaar")
    @Expose
    var aadhaar: String? = null,

    @SerializedName("captcha")
    @Expose
    var captcha: String? = null
)
