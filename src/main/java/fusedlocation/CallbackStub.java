/*
 * Receives incoming binder calls for the fused location callback interface and turns each
 * transaction code into a call to onResult or onComplete, which subclasses implement.
 */
package fusedlocation;

import android.os.Parcel;

import binder.StubBase;

public abstract class CallbackStub extends StubBase implements FusedLocationCallback {
    public CallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback", 3);
    }

    // Code 1 delivers a status result, code 2 signals completion.
    @Override
    public final boolean onTransact(Parcel parcel, int n) {
        if (n != 1) {
            if (n != 2) {
                // Any code other than 1 or 2 is reported as not handled, and neither callback
                // runs.
                return false;
            }
        } else {
            StatusResult statusResult = (StatusResult)SafeParcelReader.readParcelable(parcel, StatusResult.CREATOR);
            SafeParcelReader.validateEnd(parcel);
            this.onResult(statusResult);
            return true;
        }
        this.onComplete();
        return true;
    }
}
