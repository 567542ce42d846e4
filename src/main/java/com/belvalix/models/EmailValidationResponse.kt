package com.belvalix.models

/**
 * Only a true isVerified counts as a verified e-mail address.
 */
data class EmailValidationResponse(var isVerified: Boolean? = null)
