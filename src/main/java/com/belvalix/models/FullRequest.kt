/*
 * Pairs customer data with application data as one request object.
 */
package com.belvalix.models

data class FullRequest(
    val customer: CustomerData,
    val application: ApplicationData
)
