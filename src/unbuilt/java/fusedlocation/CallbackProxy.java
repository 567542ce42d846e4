package fusedlocation;

import android.os.IBinder;

import binder.ProxyBase;

/**
 * Client-side binder proxy for the callback, adding nothing to ProxyBase.
 */
public final class CallbackProxy extends ProxyBase implements FusedLocationCallback {
    public CallbackProxy(IBinder iBinder, String descriptor, int n) {
        super(iBinder, descriptor, n);
    }
}
