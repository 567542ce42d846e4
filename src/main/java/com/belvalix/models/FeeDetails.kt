/*
 * Groups the processing fee and the disbursement fee into one value.
 */
package com.belvalix.models

data class FeeDetails(
    val processingFee: Fee,
    val disbursementFee: Fee
)
