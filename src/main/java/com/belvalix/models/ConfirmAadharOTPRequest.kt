package com.belvalix.models

/**
 * Either the Aadhaar OTP the customer typed, or no OTP and status "RE_TRIGGER" to have it sent
 * again.
 */
data class ConfirmAadharOTPRequest(
    var otp: String? = null,
    var status: String? = null
)
