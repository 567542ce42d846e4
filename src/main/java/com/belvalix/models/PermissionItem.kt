/*
 * Pairs a title with its description for one listed permission.
 */
package com.belvalix.models

data class PermissionItem(val title: String, val description: String)
