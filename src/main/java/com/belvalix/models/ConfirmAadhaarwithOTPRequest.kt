package com.belvalix.models

/**
 * The Aadhaar number shown to the customer and the answer given to it, "CONFIRMED" or "DENIED".
 */
data class ConfirmAadhaarwithOTPRequest(
    var aadhaar: String? = null,
    var status: String? = null
)
