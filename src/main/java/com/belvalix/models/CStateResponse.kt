package com.belvalix.models

/**
 * The "response" part of a CustomerStateResponse; null data means the reply carried no state.
 */
class CStateResponse {
    var data: Data? = null
}
