/*
 * Pairs a required OTP string with required user signing details.
 */
package com.belvalix.models

data class SubmitDocumentOTP(
    val otp: String,
    val userSigningDetails: UserSigningDetails
)
