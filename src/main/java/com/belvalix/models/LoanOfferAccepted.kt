/*
 * Immutable wrapper that carries exactly one selected loan offer.
 */
package com.belvalix.models

data class LoanOfferAccepted (
    val selectedLoanOffer: SelectedLoanOffer
)
