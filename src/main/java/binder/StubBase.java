package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of a binder interface: a call is checked for the interface descriptor, then
 * handed to onTransact(data, code). The second constructor argument is kept as given.
 */
public abstract class StubBase extends Binder implements IInterface {
    public final String descriptor;
    public final int kind;

    public StubBase(String descriptor, int kind) {
        this.descriptor = descriptor;
        this.kind = kind;
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Handles one call of the interface; false for a code the interface doesn't have.
     */
    public abstract boolean onTransact(Parcel data, int code);

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(this.descriptor);
            if (this.onTransact(data, code)) {
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
