/*
 * Binder proxy adding nothing of its own; construction passes straight to ProxyBase.
 */
package fusedlocation;

import android.os.IBinder;

import binder.ProxyBase;

public final class ServiceProxy extends ProxyBase {
    public ServiceProxy(IBinder iBinder, String descriptor, int n) {
        super(iBinder, descriptor, n);
    }
}
