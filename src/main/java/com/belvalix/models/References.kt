/*
 * Holds one reference contact: name, relation and mobile number, all text.
 */
package com.belvalix.models

data class References(
    val name: String,
    val relation: String,
    val mobileNumber: String
)
