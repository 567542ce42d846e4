/*
 * Delivers a RequestResult in one of two ways chosen by kind: straight to one DigiLockerBinding,
 * or to every callback waiting under a String key in PendingRequests.
 */
package app.work.executor;

import java.util.ArrayList;

import collection.IndexedMap;
import data.DigiLockerBinding;
import util.ResultCallback;

public final class CallbackDispatcher implements ResultCallback {
    public final int kind;
    public final Object target;

    public CallbackDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // util.ResultCallback
    public final void onResult(Object obj) {
        switch (this.kind) {
            case 0:
                RequestResult status2 = (RequestResult) obj;
                DigiLockerBinding taskCompletionSource = (DigiLockerBinding) this.target;
                if (status2 == null) {
                    // no result arrived: deliver error code -3 instead
                    status2 = new RequestResult(-3);
                }
                taskCompletionSource.deliverResult(status2);
                return;
            default:
                RequestResult result = (RequestResult) obj;
                Object obj2 = PendingRequests.lock;
                ArrayList arrayList;
                // The list is fetched and removed under PendingRequests.lock, so a later call for
                // the same key finds no list unless one was added again; a key with no list
                // returns at once.
                synchronized (obj2) {
                    IndexedMap pending = PendingRequests.pending;
                    arrayList = (ArrayList) pending.get((String) this.target);
                    if (arrayList == null) {
                        return;
                    }
                    pending.remove((String) this.target);
                }
                // Callbacks run after the lock is released, in list order, and each receives the
                // same result object.
                for (int i = 0; i < arrayList.size(); i++) {
                    ((ResultCallback) arrayList.get(i)).onResult(result);
                }
                return;
        }
    }
}
