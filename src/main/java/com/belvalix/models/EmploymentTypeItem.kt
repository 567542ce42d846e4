/*
 * Holds one employment-type entry as a single non-null string.
 */
package com.belvalix.models

data class EmploymentTypeItem(val value: String)
