/*
 * Holds server-side update and outage settings: soft- and force-update minimum versions per
 * platform plus a server-down flag and message.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so absent keys stay null; versions stay Strings,
 * leaving comparison to callers.
 */
data class AppUpdate(
    @Expose
    @SerializedName("minimumSoftUpdateAllowedAndroidAppVersion")
    var minimumSoftUpdateAllowedAndroidAppVersion: String? = null,

    @Expose
    @SerializedName("minimumSoftUpdateAllowedIOSAppVersion")
    var minimumSoftUpdateAllowedIOSAppVersion: String? = null,

    @Expose
    @SerializedName("serverDown")
    var serverDown: Boolean? = null,

    @Expose
    @SerializedName("serverDownMessage")
    var serverDownMessage: String? = null,

    @Expose
    @SerializedName("minimumForceUpdateAllowedAndroidAppVersion")
    var minimumForceUpdateAllowedAndroidAppVersion: String? = null,

    @Expose
    @SerializedName("minimumForceUpdateAllowedIOSAppVersion")
    var minimumForceUpdateAllowedIOSAppVersion: String? = null
)
