/*
 * Immutable holder of a loan document's content and type, plus the response status.
 */
package com.belvalix.models

data class LoanDocumentResponse(
    val content: String,
    val responseCode: Int,
    val responseMessage: String,
    val requestId: String,
    val loanDocumentType: String
)
