/*
 * An annual income entry that pairs a type label with its IncomeValue.
 */
package com.belvalix.models

data class AnnualIncomeData(
    val type: String,
    val value: IncomeValue
)
