/*
 * A Callable whose kind picks one of three reads. Kind 0 runs a Room query on a WorkSpecStore's
 * database and reports whether the first row's first column is nonzero. Kind 1 readies a
 * MeasurementTask's controller and then queries its store by the request's key. Any other kind
 * returns a snapshot of the state a MeasurementService loads for the request.
 */
package data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.work.impl.WorkDatabase_Impl;

import app.measurement.MeasurementRequest;
import app.measurement.MeasurementService;
import app.measurement.MeasurementTask;

import io.sentry.f0_2;
import io.sentry.y1_2;

import java.util.concurrent.Callable;

public final class DaoCallable implements Callable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DaoCallable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        f0_2 childSpan;
        switch (this.kind) {
            case 0:
                f0_2 span = y1_2.d();
                if (span != null) {
                    childSpan = span.w("db.sql.room", "androidx.work.impl.model.WorkSpecDao");
                } else {
                    childSpan = null;
                }
                boolean nonZero = false;
                // A query with no rows yields false; a first-column value of 3 yields true and 0
                // yields false.
                Cursor query = DBUtil.query(((WorkDatabase_Impl) ((WorkSpecStore) this.first).database), (RoomSQLiteQuery) this.second, false, null);
                try {
                    if (query.moveToFirst()) {
                        if (query.getInt(0) != 0) {
                            nonZero = true;
                        }
                        return Boolean.valueOf(nonZero);
                    }
                    return Boolean.FALSE;
                } finally {
                    query.close();
                    if (childSpan != null) {
                        childSpan.y();
                    }
                }
            case 1:
                MeasurementTask task = (MeasurementTask) this.first;
                // The store query only runs if ensureReady returns normally.
                task.controller.ensureReady();
                return task.controller.getStore().query(((MeasurementRequest) this.second).key);
            default:
                return ((MeasurementService) this.first).loadState((MeasurementRequest) this.second).snapshot();
        }
    }

    @Override // java.lang.Object
    public void finalize() throws Throwable {
        switch (this.kind) {
            // For kind 0 the bound query is released only when this object is finalized, not at
            // the end of call, so call can run the same query more than once.
            case 0:
                ((RoomSQLiteQuery) this.second).release();
                return;
            default:
                super.finalize();
                return;
        }
    }
}
