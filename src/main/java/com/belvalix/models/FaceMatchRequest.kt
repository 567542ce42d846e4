package com.belvalix.models

/**
 * The two pictures to compare, base64 encoded: card is the Aadhaar photo, person the selfie.
 */
data class FaceMatchRequest(
    var card: String? = null,
    var person: String? = null,
    var clientRefId: String? = null
)
