/*
 * Wraps one nullable face match score, sent as JSON key faceMatchScore.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SelfieScoreRequest (

    @Expose
    @SerializedName("faceMatchScore"    ) var faceMatchScore : Int? = null


)
