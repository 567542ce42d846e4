/*
 * Plain value for one payment row, with the amount kept as text.
 */
package com.belvalix.models

data class PaymentItem(
    val index: Int,
    val date: String,
    val amount: String,
    val isPaid: Boolean
)
