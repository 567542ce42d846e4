/*
 * An offer's interest rate, kept as a whole number.
 */
package com.belvalix.models

data class InterestRateDetails(val interestRate: Int)
