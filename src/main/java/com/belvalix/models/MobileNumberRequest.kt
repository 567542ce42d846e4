/*
 * Carries a phone number and country code for Gson to serialize; both start as null.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MobileNumberRequest(
    @Expose @SerializedName(value = "phone") var phone: String? = null,
    @Expose @SerializedName(value = "countryCode")  var countryCode: String? = null
)
