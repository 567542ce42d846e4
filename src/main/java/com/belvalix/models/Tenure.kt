/*
 * Expresses a period as required integer day and month counts.
 */
package com.belvalix.models

data class Tenure(
    val days: Int,
    val months: Int
)
