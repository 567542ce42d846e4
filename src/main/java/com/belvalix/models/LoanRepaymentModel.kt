/*
 * Holds a loan repayment reply that Gson fills from JSON and that Android can pass between
 * components as a Parcel. It contains a status, a message and optional loan details. The parcel
 * layout is two strings, then an int flag, then the nested details only when the flag is 1. The
 * secondary constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.belvalix.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoanRepaymentModel(
    @Expose
    @SerializedName("loanStatus")
    var loanStatus: String? = null,
    @Expose
    @SerializedName("responseMessage")
    var responseMessage: String? = null,
    @Expose
    @SerializedName("loanDetails")
    var loanDetails: LoanDetailsRepayment? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        // A leading 0 marks missing loan details
        if (parcel.readInt() == 0) null else LoanDetailsRepayment.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(loanStatus)
        parcel.writeString(responseMessage)
        // Copying the mutable property to a local lets the null check smart-cast it for the nested
        // write.
        val details = loanDetails
        if (details == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            details.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoanRepaymentModel> {
            override fun createFromParcel(parcel: Parcel): LoanRepaymentModel {
                return LoanRepaymentModel(parcel)
            }

            override fun newArray(size: Int): Array<LoanRepaymentModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
