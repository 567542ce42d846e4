package com.belvalix.models

/**
 * The PAN shown to the customer and the answer given to it, such as "CONFIRMED" or "DENIED".
 */
data class ConfirmPanRequest(
    var pan: String? = null,
    var status: String? = null
)
