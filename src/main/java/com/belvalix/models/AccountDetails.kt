/*
 * Holds bank account fields as four non-null strings, each of which must be supplied.
 */
package com.belvalix.models

data class AccountDetails(
    val accountNumber: String,
    val ifscCode: String,
    val bankAccountType: String,
    val bankName: String
)
