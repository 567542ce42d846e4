/*
 * Holds an income range as whole-number minimum and maximum bounds.
 */
package com.belvalix.models

data class IncomeValue(
    val min: Int,
    val max: Int
)
