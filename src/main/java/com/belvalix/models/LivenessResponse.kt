/*
 * Holds a liveness reply's image URIs, request id and result, each possibly null.
 */
package com.belvalix.models

data class LivenessResponse (
        val imageUri: String?,
        val croppedImageUri: String?,
        val reqId: String?,
        val result: Result?
)
