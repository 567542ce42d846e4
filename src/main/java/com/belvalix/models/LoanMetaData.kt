/*
 * Gson-mapped option lists for a loan form: marital statuses, plain-string purposes, employment
 * types and income ranges.
 */
package com.belvalix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoanMetaData(
    @SerializedName("maritalStatus") @Expose val maritalStatus: List<MaritalStatusItem>,
    @SerializedName("loanPurpose") @Expose val loanPurpose: List<String>,
    @SerializedName("employmentType") @Expose val employmentType: List<EmploymentTypeItem>,
    @SerializedName("monthlyIncomeRange") @Expose val monthlyIncomeRange: List<MonthlyIncomeRangeItem>
)
