package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Address(
    @SerializedName("completeAddress")
    @Expose
    var completeAddress: String? = null  // Nullable and initialized to null by default
)
