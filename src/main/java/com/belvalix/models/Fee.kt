/*
 * Describes one fee as whole-number amounts, keeping the base amount, tax and tax-inclusive total
 * separate.
 */
package com.belvalix.models

data class Fee(
    val feeCode: String,
    val amount: Int,
    val taxAmount: Int,
    val amountInclusiveOfTax: Int,
    val taxRate: Int
)
