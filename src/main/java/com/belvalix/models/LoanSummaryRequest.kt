/*
 * Pairs an accepted loan offer with its loan details in one request object.
 */
package com.belvalix.models

data class LoanSummaryRequest(
    val loanOfferAccepted: LoanOfferAccepted,
    val loanDetails: LoanDetails
)
