/*
 * Models a reply holding a nested SubmitOTPRequest with a numeric response code and message;
 * fields absent from the JSON stay null.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SubmitOTPResponse (

    @Expose
    @SerializedName("submitOTPRequest" ) var submitOTPRequest : SubmitOTPRequest? = null,

    @Expose
    @SerializedName("responseCode"    ) var responseCode  : Int?         = null,

    @Expose
    @SerializedName("responseMessage" ) var responseMessage : String?      = null

){
    /**
     * Embeds the nested request's toString output, OTP included.
     */
    override fun toString(): String {
        return "SubmitOTPResponse(submitOTPRequest=$submitOTPRequest, responseCode=$responseCode, responseMessage=$responseMessage)"
    }
}
