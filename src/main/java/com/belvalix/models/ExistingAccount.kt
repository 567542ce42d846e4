package com.belvalix.models

/**
 * Picks a saved account by its id; selectionType is "USE_EXISTING".
 */
data class ExistingAccount(
    val selectionType: String,
    val accountId: String?
)
