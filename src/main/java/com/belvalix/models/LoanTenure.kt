/*
 * Holds a loan term as both a day count and a month count.
 */
package com.belvalix.models

data class LoanTenure(
    val days: Int,
    val months: Int
)
