package com.belvalix.models

/**
 * The error of a module waiting for error recovery; message is what the recovery dialog shows.
 */
class ErrorData {
    var message: String? = null
}
