package com.belvalix.models

/**
 * A reply carrying the address of a page to open, at response.data.url.
 */
data class BankUrlResponse(var response: Response? = null) {
    data class Response(var data: Data? = null)

    data class Data(var url: String? = null)
}
