/*
 * Immutable customer record: email, employment type, annual income and marital status.
 */
package com.belvalix.models

data class CustomerData(
    val email: String, val employmentType: String,
    val annualIncome: AnnualIncomeData, val maritalStatus: String
)
