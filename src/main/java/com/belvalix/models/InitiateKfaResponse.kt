package com.belvalix.models

/**
 * A reply carrying the address of the key fact statement in response.data.mandate, with the
 * application's status beside it.
 */
data class InitiateKfaResponse(var response: Response? = null) {
    data class Response(var data: Data? = null)

    data class Data(var mandate: String? = null, var status: String? = null)
}
