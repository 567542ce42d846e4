/*
 * One marital status option that Gson fills from the JSON keys "type" and "value".
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MaritalStatusItem(
    @Expose @SerializedName(value = "type") val type: String,
    @Expose @SerializedName(value = "value")val value: String,
)
