/*
 * Immutable loan offer combining disbursable amount, tenure, fees, interest rate and amortization
 * schedules.
 */
package com.belvalix.models

data class LoanOffer(
    val amountDisbursable: Int,
    val loanTenure: LoanTenure,
    val feeDetails: FeeDetails,
    val amortizationSchedules: List<AmortizationSchedule>,
    val interestRateDetails: InterestRateDetails
)
