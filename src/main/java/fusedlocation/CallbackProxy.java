package fusedlocation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.ProxyBase;

/**
 * Client-side binder proxy for the callback: its two calls go out through ProxyBase.
 */
public final class CallbackProxy extends ProxyBase implements FusedLocationCallback {
    public CallbackProxy(IBinder iBinder, String descriptor, int n) {
        super(iBinder, descriptor, n);
    }

    /**
     * Code 1, as CallbackStub reads it: a 0/1 presence flag, then the result.
     */
    @Override
    public final void onResult(StatusResult result) {
        Parcel data = this.obtainData();
        if (result == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            result.writeToParcel(data, 0);
        }
        this.send(1, data);
    }

    @Override
    public final void onComplete() {
        this.send(2, this.obtainData());
    }

    private void send(int code, Parcel data) {
        try {
            this.transactOneway(code, data);
        } catch (RemoteException e) {
            // The receiving process is gone, and with it the caller waiting for this result.
        }
    }
}
