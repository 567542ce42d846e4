/*
 * Gson-mapped holder of a module, its error object and two plain status strings; every field is
 * nullable, so callers must null-check each one.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Data {
    @Expose
    @SerializedName("module")
    var module: Module? = null

    @Expose
    @SerializedName("atrWorkflowModuleError")
    var atrWorkflowModuleError: AtrWorkflowModuleError? = null

    @Expose
    @SerializedName("state")
    var state: String? = null

    @Expose
    @SerializedName("atrWorkflowModuleStatus")
    var atrWorkflowModuleStatus: String? = null
}
