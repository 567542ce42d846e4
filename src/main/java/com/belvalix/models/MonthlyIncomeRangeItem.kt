/*
 * One income range option holding integer min and max bounds and a string value, read by Gson.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MonthlyIncomeRangeItem(
    @Expose @SerializedName(value = "min") val min: Int,
    @Expose @SerializedName(value = "max") val max: Int,
    @Expose @SerializedName(value = "value")val value: String,
)
