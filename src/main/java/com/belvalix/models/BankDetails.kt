package com.belvalix.models

/**
 * A bank account the customer already has on file; accountId is what selecting it sends back.
 */
data class BankDetails(
    var accountId: String? = null,
    var bankName: String? = null,
    var accountNumber: String? = null
)
