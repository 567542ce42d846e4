/*
 * Groups loan offers under one product code and loan amount.
 */
package com.belvalix.models

data class ProductLoanOffer(
    val productCode: String,
    val loanAmount: Int,
    val offers: List<LoanOffer>
)
