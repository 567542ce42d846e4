/*
 * Carries an activity's result code and optional Intent through a Parcel, and renders both as
 * readable text.
 */
package activity.result

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelCreator

/**
 * Result code and optional data returned from an activity.
 */
class ActivityResult(
    public val data: Intent?,
    public val resultCode: Int
) : Parcelable {

    companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<ActivityResult> = ParcelCreator(14)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        // Known codes print by name: -1 gives "RESULT_OK" and 0 gives "RESULT_CANCELED", while any
        // other code, such as 5, prints as "5".
        val resultCodeText = when (resultCode) {
            -1 -> "RESULT_OK"
            0 -> "RESULT_CANCELED"
            else -> resultCode.toString()
        }
        return "ActivityResult{" +
                "resultCode=" + resultCodeText +
                ", data=" + data +
                '}'
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        // The layout is the result code, then a 0/1 presence flag, then the intent's fields only
        // when the flag is 1, so a reader must consume them in that order.
        val intentIsNull = (data == null)
        dest.writeInt((if (intentIsNull) 0 else 1))
        if (!intentIsNull) {
            data?.writeToParcel(dest, flags)
        }
    }
}
