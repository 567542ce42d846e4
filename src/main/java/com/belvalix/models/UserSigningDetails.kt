/*
 * Holds the signer's IP address as a required, non-null string.
 */
package com.belvalix.models

data class UserSigningDetails(
    val ipAddress: String
)
