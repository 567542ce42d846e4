/*
 * Wraps one nullable pan string, sent under JSON key pan.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UpdatePANRequest (

    @Expose
    @SerializedName("pan"    ) var pan  : String? = null

)
