/*
 * Holds one due entry (id, type, subtype, amount, amount paid) that Gson fills from JSON and
 * Android can send through a Parcel. writeToParcel and CREATOR.createFromParcel must handle the
 * three strings and then the two flagged amounts in exactly the same order, because a change to
 * one side alone shifts every later read.
 */
package com.belvalix.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DueComponents constructor(
    @SerializedName("dueId")
    @Expose
    var dueId: String? = null,
    @SerializedName("type")
    @Expose
    var type: String? = null,
    @SerializedName("subType")
    @Expose
    var subType: String? = null,
    @SerializedName("amount")
    @Expose
    var amount: Double? = null,
    @SerializedName("amountPaid")
    @Expose
    var amountPaid: Double? = null
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dueId)
        parcel.writeString(type)
        parcel.writeString(subType)
        // Nullable doubles are written as a presence flag followed by the value
        parcel.let { dest ->
            amount.let {
                // Example: amount 250.0 writes 1 and then 250.0, while null writes only 0, so the
                // reader skips readDouble.
                if (it == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    dest.writeDouble(it)
                }
            }
        }
        parcel.let { dest ->
            amountPaid.let {
                if (it == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    dest.writeDouble(it)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery finds the static factory field.
     */
    companion object CREATOR : Parcelable.Creator<DueComponents> {
        override fun createFromParcel(parcel: Parcel): DueComponents {
            // Reads in write order, and a 0 flag yields null without consuming a double.
            return DueComponents(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
                parcel.readInt().let { if (it == 0) null else parcel.readDouble() }
            )
        }

        override fun newArray(size: Int): Array<DueComponents?> {
            return arrayOfNulls(size)
        }
    }
}
