/*
 * Two-method callback, implemented by both CallbackStub and CallbackProxy.
 */
package fusedlocation;

import android.os.IInterface;

public interface FusedLocationCallback extends IInterface {
    public void onComplete();

    void onResult(StatusResult result);
}
