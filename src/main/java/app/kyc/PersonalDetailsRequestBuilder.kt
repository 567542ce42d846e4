package app.kyc

import com.belvalix.models.AnnualIncomeData
import com.belvalix.models.ApplicationData
import com.belvalix.models.CustomerData
import com.belvalix.models.FullRequest
import com.belvalix.models.IncomeValue
import com.belvalix.models.References

/**
 * Builds the user-kyc/personal-details request from the form. The marital status, employment
 * type and income range are the items of the lists the static content filled, at the positions
 * chosen; the income range is monthly. A list not filled yet gives empty values, which the
 * backend refuses with its own message.
 */
fun PersonalDetailsFragment.personalDetailsRequest(): FullRequest {
    val form = binding!!
    val income = incomeRangeList.getOrNull(form.spinnerIncomeRange.selectedItemPosition)
    val customer = CustomerData(
        email = form.emailInput.text.toString().trim(),
        employmentType = cityOptions?.getOrNull(form.spinnerEmploymentType.selectedItemPosition)?.value.orEmpty(),
        annualIncome = AnnualIncomeData("MONTHLY", IncomeValue(income?.min ?: 0, income?.max ?: 0)),
        maritalStatus = bankOptions?.getOrNull(form.spinnerMaritalStatus.selectedItemPosition)?.type.orEmpty()
    )
    val references = listOf(
        References(
            form.referenceNameOne.text.toString().trim(),
            form.spinnerRelationOne.selectedItem?.toString().orEmpty(),
            form.referenceMobileOne.text.toString().trim()
        ),
        References(
            form.referenceNameTwo.text.toString().trim(),
            form.spinnerRelationTwo.selectedItem?.toString().orEmpty(),
            form.referenceMobileTwo.text.toString().trim()
        )
    )
    return FullRequest(customer, ApplicationData(form.spinnerLoanPurpose.selectedItem?.toString().orEmpty(), references))
}
