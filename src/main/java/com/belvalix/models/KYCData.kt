package com.belvalix.models

/**
 * The data of the current workflow module. Which fields are set depends on the module: the
 * captcha for init-okyc, redirectUrl for digilocker-redirect, the Aadhaar details and photo, the
 * PAN details, the loan offers, the saved bank accounts, and the loan summary for documents-upload.
 * Screens hand it on to each other as JSON, so a field missing here is lost on the way.
 */
data class KYCData(
    var captcha: Captcha? = null,
    var redirectUrl: String? = null,
    var name: String? = null,
    var aadhaarNumber: String? = null,
    var address: Address? = null,
    var photo: String? = null,
    var firstName: String? = null,
    var middleName: String? = null,
    var lastName: String? = null,
    var gender: String? = null,
    var pan: String? = null,
    var dob: String? = null,
    var productLoanOffers: List<ProductLoanOffer>? = null,
    var bankAccounts: List<BankDetails>? = null,
    var loanAmount: Int? = null,
    var disbursementAmount: Int? = null,
    var repaymentAmount: Int? = null,
    var repaymentSchedule: List<String> = emptyList()
) {
    /**
     * The captcha picture, base64 encoded.
     */
    data class Captcha(var image: String? = null)
}
