/*
 * Rebuilds an ActivityResult or an IntentSenderRequest from a Parcel, chosen by the kind fixed at
 * construction: 14 gives ActivityResult, and any other value gives IntentSenderRequest. Both
 * methods branch on that same kind, so one instance always reads and allocates the same type, and
 * each read follows the field order of that type's writeToParcel.
 */
package parcel

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import activity.result.ActivityResult
import activity.result.IntentSenderRequest

/**
 * The Parcelable creators of activity.result: kind 14 reads an ActivityResult, kind 15 an
 * IntentSenderRequest, each in the order its writeToParcel writes.
 */
class ParcelCreator<T>(private val kind: Int) : Parcelable.Creator<T> {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun createFromParcel(source: Parcel): T {
        return when (kind) {
            14 -> {
                val resultCode = source.readInt()
                // A leading int of 0 marks a null Intent; any other value means an Intent follows,
                // and Intent.CREATOR reads it.
                val data = if (source.readInt() == 0) null else Intent.CREATOR.createFromParcel(source)
                ActivityResult(data, resultCode)
            }
            else -> IntentSenderRequest(
                source.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!,
                source.readParcelable<Intent>(Intent::class.java.classLoader),
                source.readInt(),
                source.readInt()
            )
        } as T
    }

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> {
        return when (kind) {
            14 -> arrayOfNulls<ActivityResult>(size)
            else -> arrayOfNulls<IntentSenderRequest>(size)
        } as Array<T?>
    }
}
