/*
 * Pairs a loan purpose string with its list of References.
 */
package com.belvalix.models

data class ApplicationData(
    val loanPurpose: String,
    val references: List<References>
)
