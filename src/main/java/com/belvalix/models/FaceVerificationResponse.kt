/*
 * Wraps a face match result together with its status codes and request identifiers.
 */
package com.belvalix.models

data class FaceVerificationResponse(
    val status: String,
    val statusCode: String,
    val result: FaceMatchResult,
    val clientRefId: String,
    val reqId: String
)
