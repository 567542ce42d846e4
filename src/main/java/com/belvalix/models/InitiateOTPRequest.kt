/*
 * Request body for starting an OTP, with the phone number and country code kept as separate
 * nullable strings that default to null.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InitiateOTPRequest (
    @SerializedName("phone")
    @Expose
    var phone: String? = null,

    @SerializedName("countryCode")
    @Expose
    var countryCode: String? = null
)
