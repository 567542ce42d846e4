/*
 * Pairs a selection type string with the AccountDetails it applies to.
 */
package com.belvalix.models

data class AccountRequest(
    val selectionType: String,
    val accountDetails: AccountDetails
)
