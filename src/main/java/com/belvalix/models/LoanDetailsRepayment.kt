/*
 * Holds one loan's repayment details, filled by Gson from JSON keys named in the annotations, and
 * lets that object be passed between Android components as a Parcelable. The writer and the parcel
 * constructor must walk the fields in the same order. Strings go straight into the parcel, because
 * Parcel strings can carry null. Nullable Boolean and Double values, and the list of due
 * components, are each preceded by an int presence flag. The CREATOR companion is the entry
 * Android uses to rebuild an instance, and it delegates to the parcel constructor.
 */
package com.belvalix.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so Kotlin also generates a no-argument
 * constructor, and a key absent from the JSON leaves its field null.
 */
data class LoanDetailsRepayment(

    @Expose
    @SerializedName("customerName")
    var customerName: String? = null,

    @Expose
    @SerializedName("loanAccountNumber")
    var loanAccountNumber: String? = null,

    @Expose
    @SerializedName("isEmiDueCreated")
    var isEmiDueCreated: Boolean? = null,

    @Expose
    @SerializedName("emiDueDays")
    var emiDueDays: String? = null,

    @Expose
    @SerializedName("emiDueDate")
    var emiDueDate: String? = null,

    @Expose
    @SerializedName("emiDueAmount")
    var emiDueAmount: Double? = null,

    @Expose
    @SerializedName("preClosureAmount")
    var preClosureAmount: Double? = null,

    @Expose
    @SerializedName("principalLoanAmount")
    var principalLoanAmount: Double? = null,

    @Expose
    @SerializedName("disbursedAmount")
    var disbursedAmount: Double? = null,

    @Expose
    @SerializedName("totalInterestAmount")
    var totalInterestAmount: Double? = null,

    @Expose
    @SerializedName("maturityDate")
    var maturityDate: String? = null,

    @Expose
    @SerializedName("loanTimelineStatus")
    var loanTimelineStatus: String? = null,

    @Expose
    @SerializedName("loanTenureInDays")
    var loanTenureInDays: String? = null,

    @Expose
    @SerializedName("latePaymentFees")
    var latePaymentFees: Double? = null,

    @Expose
    @SerializedName("lateFees")
    var lateFees: Double? = null,

    @Expose
    @SerializedName("overDueCharges")
    var overDueCharges: Double? = null,

    @Expose
    @SerializedName("dueResponse")
    var dueResponse: List<DueComponents>? = null
        ) : Parcelable {
    // Reads values in exactly the order writeToParcel writes them, and any added or reordered
    // field must change both in step. For a flagged field, a flag of 0 consumes no further bytes:
    // a null emiDueAmount reads only 0, while 1250.0 reads 1 and then the double.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readInt().let {
            // A flag of 0 restores null, while a flag of 1 with a count of 0 restores an empty
            // list, so the two stay distinct. Each item is read through DueComponents.CREATOR, so
            // DueComponents's writer must emit exactly what that creator reads back.
            if (it == 0) null else List(parcel.readInt()) { DueComponents.CREATOR.createFromParcel(parcel) }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customerName)
        parcel.writeString(loanAccountNumber)
        // Presence flag followed by the value itself
        parcel.writeInt(isEmiDueCreated.let { if (it == null) 0 else 1 })
        // The Boolean is stored as an int, 1 or 0, because the reader rebuilds it with readInt()
        // != 0.
        isEmiDueCreated?.let { parcel.writeInt(if (it) 1 else 0) }
        // No presence flag is written here, since writeString accepts null and readString returns
        // it.
        parcel.writeString(emiDueDays)
        parcel.writeString(emiDueDate)
        parcel.writeInt(emiDueAmount.let { if (it == null) 0 else 1 })
        emiDueAmount?.let { parcel.writeDouble(it) }
        parcel.writeInt(preClosureAmount.let { if (it == null) 0 else 1 })
        preClosureAmount?.let { parcel.writeDouble(it) }
        parcel.writeInt(principalLoanAmount.let { if (it == null) 0 else 1 })
        principalLoanAmount?.let { parcel.writeDouble(it) }
        parcel.writeInt(disbursedAmount.let { if (it == null) 0 else 1 })
        disbursedAmount?.let { parcel.writeDouble(it) }
        parcel.writeInt(totalInterestAmount.let { if (it == null) 0 else 1 })
        totalInterestAmount?.let { parcel.writeDouble(it) }
        parcel.writeString(maturityDate)
        parcel.writeString(loanTimelineStatus)
        parcel.writeString(loanTenureInDays)
        parcel.writeInt(latePaymentFees.let { if (it == null) 0 else 1 })
        latePaymentFees?.let { parcel.writeDouble(it) }
        parcel.writeInt(lateFees.let { if (it == null) 0 else 1 })
        lateFees?.let { parcel.writeDouble(it) }
        parcel.writeInt(overDueCharges.let { if (it == null) 0 else 1 })
        overDueCharges?.let { parcel.writeDouble(it) }
        // A null list writes only the flag 0. Otherwise the size follows the flag and each item's
        // fields are written inline in list order, which the reader relies on to rebuild exactly
        // that many items.
        parcel.writeInt(dueResponse.let { if (it == null) 0 else 1 })
        dueResponse?.let { list ->
            parcel.writeInt(list.size)
            for (item in list) {
                // The caller's flags are handed on to each nested item unchanged.
                item.writeToParcel(parcel, flags)
            }
        }
    }

    // No file descriptors are written, so 0 is returned.
    override fun describeContents(): Int = 0

    // Android finds the creator of a Parcelable through a static field named CREATOR, which this
    // named companion object supplies.
    companion object CREATOR : Parcelable.Creator<LoanDetailsRepayment> {
        override fun createFromParcel(parcel: Parcel): LoanDetailsRepayment {
            return LoanDetailsRepayment(parcel)
        }

        /**
         * Used when a typed array of this class is read from a parcel; every slot starts as null
         * until it is filled.
         */
        override fun newArray(size: Int): Array<LoanDetailsRepayment?> {
            return arrayOfNulls(size)
        }
    }
}
