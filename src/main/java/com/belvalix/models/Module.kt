/*
 * A named JSON entry that Gson fills with KYCData under "data" and ErrorData under "error", null
 * when missing.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Module {
    @Expose
    @SerializedName("data")
    var data: KYCData? = null

    @Expose
    @SerializedName("error")
    var error: ErrorData? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

}
