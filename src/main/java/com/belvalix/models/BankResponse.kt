package com.belvalix.models

/**
 * The banks a new account can be added at.
 */
data class BankResponse(
    var success: Boolean? = null,
    var bankDetails: List<Bank>? = null
) {
    data class Bank(var name: String? = null)
}
