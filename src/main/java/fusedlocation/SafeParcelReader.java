package fusedlocation;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the arguments of a binder call: a parcelable is written as a 0/1 presence flag and then,
 * if present, its own fields.
 */
public final class SafeParcelReader {

    public static Parcelable readParcelable(Parcel parcel, Parcelable.Creator creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return (Parcelable) creator.createFromParcel(parcel);
    }

    /**
     * A call whose data isn't read to its end was written for another version of the interface.
     */
    public static void validateEnd(Parcel parcel) {
        int unread = parcel.dataAvail();
        if (unread > 0) {
            throw new BadParcelableException("Parcel has " + unread + " unread bytes after the call's arguments");
        }
    }
}
