/*
 * One schedule row: a date range, a currency, and whole-number principal, interest, EMI and
 * opening and closing principal.
 */
package com.belvalix.models

data class AmortizationSchedule(
    val startDate: String,
    val endDate: String,
    val currency: String,
    val principalOpening: Int,
    val principal: Int,
    val interest: Int,
    val emi: Int,
    val principalClosing: Int
)
