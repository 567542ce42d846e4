/*
 * Carries nullable latitude and longitude doubles, serialized under same-named JSON keys and
 * defaulting to null.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UpdateLocationUpdateRequest (

    @Expose
    @SerializedName("latitude"    ) var latitude  : Double? = null,

    @Expose
    @SerializedName("longitude"    ) var longitude  : Double? = null

)
