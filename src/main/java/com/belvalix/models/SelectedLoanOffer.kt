/*
 * Records the chosen loan amount, tenure and product code together.
 */
package com.belvalix.models

data class SelectedLoanOffer(val selectedLoanAmount: Int, val tenure: Tenure, val productCode: String)
