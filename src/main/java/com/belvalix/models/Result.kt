/*
 * Gson model of a liveness check; annotations map hyphenated or underscored JSON keys onto
 * camel-case properties.
 */
package com.belvalix.models

import com.google.gson.annotations.SerializedName

data class Result(
    val live: String,
    @SerializedName("liveness-prediction-confidence")
    val livenessPredictionConfidence: String?,
    @SerializedName("face-aligned")
    val faceAligned: String?,
    @SerializedName("api_response")
    val apiResponse: ApiResponse?
)
