/*
 * Holds phone, country code, OTP and device details as nullable strings mapped to same-named JSON
 * keys, all defaulting to null.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SubmitOTPRequest (

    @Expose
    @SerializedName("phone") var phone: String? = null,

    @Expose
    @SerializedName("countryCode" ) var countryCode: String? = null,

    @Expose
    @SerializedName("otp") var otp : String? = null,

    @Expose
    @SerializedName("deviceDetails" ) var deviceDetails : String? = null

){
    /**
     * Prints every field, including the OTP, as plain text.
     */
    override fun toString(): String {
        return "SubmitOTPRequest(phone=$phone, countryCode=$countryCode, otp=$otp, deviceDetails=$deviceDetails)"
    }
}
