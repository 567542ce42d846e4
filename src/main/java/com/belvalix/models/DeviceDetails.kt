/*
 * Immutable record of device make, model, SDK, OS and app versions.
 */
package com.belvalix.models

data class DeviceDetails(
    val manufacturer: String, val brand: String,
    val model: String, val sdkVersion: String,
    val osVersion: String, val app_version: String
)
