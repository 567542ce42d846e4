package com.belvalix.models

/**
 * A reply carrying the address of the acceptance letter, at response.data.url.
 */
data class InitiateAcceptanceResponse(var response: Response? = null) {
    data class Response(var data: Data? = null)

    data class Data(var url: String? = null)
}
