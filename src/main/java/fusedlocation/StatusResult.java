/*
 * Parcelable result carrying a single Status. It is read back through CREATOR, as CallbackStub
 * does, and written as a SafeParcelable object with the status in field 1.
 */
package fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.Result;
import creator.StatusResultCreator;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StatusResult extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<StatusResult> CREATOR = new StatusResultCreator(24);
    public final Status status;

    public StatusResult(Status status) {
        super();
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        // beginObjectHeader reserves a header whose size finishObjectHeader fills in, so readers
        // can skip the whole object.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, this.status, n, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
