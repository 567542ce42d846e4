/*
 * Bundles a loan's disbursement and repayment figures; every amount and rate is a whole Int, and
 * dates stay strings.
 */
package com.belvalix.models

data class LoanDetails(
    val disbursementAmount: Int,
    val repaymentAmount: Int,
    val repaymentDates: List<String>,
    val totalInterestAmount: Int,
    val totalProcessingFee: Int,
    val totalNoOfInstallments: Int,
    val rateOfInterest: Int
)
