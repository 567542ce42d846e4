/*
 * Holds two untyped slots, first and second, whose meaning depends on which constructor filled
 * them. The methods that read the slots cast them to the types they expect. One layout is a Room
 * work database for tag lookups, and another is a Sentry envelope header with its items. Others
 * are two synchronized weak maps of pending results completed in bulk, an IndexedMap and
 * SparseValues of item records, a DrawState with a current layer, and a bottom-sheet insets
 * handler with padding. Only kind 4, a pair of strings, overrides equals, hashCode and toString;
 * every other kind keeps Object's identity behaviour.
 */
package data;

import ui.InsetsListener;
import ui.InsetsSnapshot;
import ui.InsetsSource;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import io.sentry.H0_2;
import io.sentry.R1_2;
import io.sentry.SentryEnvelopeHeader;
import io.sentry.SentryEnvelopeItem;
import io.sentry.f0_2;
import io.sentry.y1_2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function2;

import recycler.ItemHolder;
import recycler.ItemRecord;

import app.collections.RetryActions;

import collection.IndexedMap;
import collection.SparseValues;
import collection.Tombstone;

import geometry.EdgeInsets;

public final class MixedHolder implements function.Mapper, InsetsListener {
    /**
     * Set once per holder. Apart from equals, hashCode and toString, no method reads it, so the
     * other methods rely only on what the slots hold.
     */
    public final int kind;
    public Object first;
    public Object second;

    /**
     * Stores both slots as given; kind 4 with two Strings gives the value-compared pair.
     */
    public MixedHolder(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Keeps the database in first for getTagsForWorkSpec, with an EntityAdapter over the same
     * database in second.
     */
    public MixedHolder(WorkDatabase_Impl workDatabase_Impl) {
        this.kind = 0;
        this.first = workDatabase_Impl;
        this.second = new EntityAdapter(workDatabase_Impl, 6);
        new SqlStatement(workDatabase_Impl, 19);
    }

    /**
     * The caller's list is stored as is rather than copied, so later changes to it show through
     * this holder.
     */
    public MixedHolder(SentryEnvelopeHeader header, List list) {
        this.kind = 9;
        support.Checks.requireNonNull(header, "SentryEnvelopeHeader is required.");
        this.first = header;
        support.Checks.requireNonNull(list, "SentryEnvelope items are required.");
        this.second = list;
    }

    public MixedHolder(ConstraintLayout constraintLayout, Button button, TextView textView) {
        this.kind = 7;
        this.first = button;
        this.second = textView;
    }

    public MixedHolder(View view) {
        this.kind = 8;
        this.first = view;
        lazy.ThreadSafetyMode mode = lazy.ThreadSafetyMode.NONE;
        this.second = lazy.LazyValues.of(new RetryActions(26, this));
    }

    public MixedHolder(scope.DrawState drawState) {
        this.kind = 3;
        this.second = drawState;
    }

    /**
     * Wraps the single item in a fresh one-element list and builds the header from the trace
     * context and SDK, passing null as its third argument.
     */
    public MixedHolder(io.sentry.protocol.s traceContext, io.sentry.protocol.q_2 sdk, SentryEnvelopeItem item) {
        this.kind = 9;
        this.first = new SentryEnvelopeHeader(traceContext, sdk, null);
        ArrayList items = new ArrayList(1);
        items.add(item);
        this.second = items;
    }

    /**
     * The int is both the kind and the slot layout. Kind 4 leaves both slots null. Kind 5 gets a
     * ConcurrentHashMap with concurrency level 10 plus a ReferenceQueue. Kind 11 gets the
     * IndexedMap and SparseValues used by the item-record methods. Any other value gets the two
     * synchronized WeakHashMaps that completeAll reads.
     */
    public MixedHolder(int initialCapacity) {
        this.kind = initialCapacity;
        switch (initialCapacity) {
            case 4:
                break;
            case 5:
                this.first = new ConcurrentHashMap(16, 0.75f, 10);
                this.second = new ReferenceQueue();
                break;
            case 11:
                this.first = new IndexedMap(0);
                this.second = new SparseValues(null);
                break;
            default:
                // A WeakHashMap drops an entry once its key is garbage-collected, so these maps
                // alone do not keep registered results reachable.
                this.first = Collections.synchronizedMap(new WeakHashMap());
                this.second = Collections.synchronizedMap(new WeakHashMap());
                break;
        }
    }

    @Override // function.Mapper
    public Object apply(Object obj) {
        // Calls the Function2 in first with null as the first argument and the input as the
        // second.
        return ((Function2) this.first).invoke(null, obj);
    }

    public void clearPending(ItemHolder holder) {
        ItemRecord record = (ItemRecord) ((IndexedMap) this.first).get(holder);
        if (record == null) {
            return;
        }
        // -2 has every bit set except bit 0, so only the value-1 flag is cleared, for example
        // flags 13 become 12; a holder with no record is ignored.
        record.flags &= -2;
    }

    public void completeAll(boolean force, Status status) {
        HashMap hashMap;
        HashMap hashMap2;
        Map.Entry entry;
        // Each map is copied while holding its own lock, as iterating a
        // Collections.synchronizedMap requires. The callbacks below then run on the copies with no
        // lock held, so they may change the live maps.
        synchronized (((Map) this.first)) {
            hashMap = new HashMap((Map) this.first);
        }
        synchronized (((Map) this.second)) {
            hashMap2 = new HashMap((Map) this.second);
        }
        // Values are Booleans. With force false, only entries marked true are completed; with
        // force true, every key is. Results in first get z with the status, and task sources in
        // second fail with a StatusException wrapping it.
        for (Map.Entry entry2 : (Set<Map.Entry>) hashMap.entrySet()) {
            if (force || ((Boolean) entry2.getValue()).booleanValue()) {
                ((BasePendingResult) entry2.getKey()).z(status);
            }
        }
        Iterator it = hashMap2.entrySet().iterator();
        while (it.hasNext()) {
            entry = (Map.Entry) it.next();
            if (force || ((Boolean) entry.getValue()).booleanValue()) {
                ((tasks.TaskSource) entry.getKey()).trySetError(new api.StatusException(status));
            }
        }
    }

    /**
     * These DrawState accessors read and write through second's params, so every holder sharing
     * that DrawState sees the changes.
     */
    public drawing.DrawOptions getOptions() {
        return ((scope.DrawState) this.second).params.options;
    }

    public units.Background getBackground() {
        return ((scope.DrawState) this.second).params.background;
    }

    public layers.Layer getCurrent() {
        return (layers.Layer) this.first;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        switch (this.kind) {
            case 4:
                boolean equal = false;
                // Both holders must be kind 4, and the slots are then compared with
                // Objects.equals, so a null matches only a null.
                if (!(obj instanceof MixedHolder) || ((MixedHolder) obj).kind != 4) {
                    return false;
                }
                MixedHolder other = (MixedHolder) obj;
                if (Objects.equals(this.first, other.first) && Objects.equals(this.second, other.second)) {
                    equal = true;
                }
                return equal;
            default:
                return super.equals(obj);
        }
    }

    public units.Level getLevel() {
        return ((scope.DrawState) this.second).params.level;
    }

    public long getTimestamp() {
        return ((scope.DrawState) this.second).params.timestamp;
    }

    public ArrayList getTagsForWorkSpec(String str) {
        f0_2 childSpan;
        // DISTINCT makes each tag appear once even if it is stored several times; an id with no
        // tags yields an empty list.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        acquire.bindString(1, str);
        f0_2 span = y1_2.d();
        if (span != null) {
            childSpan = span.w("db.sql.room", "androidx.work.impl.model.WorkTagDao");
        } else {
            childSpan = null;
        }
        WorkDatabase_Impl workDatabase_Impl = (WorkDatabase_Impl) this.first;
        workDatabase_Impl.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(workDatabase_Impl, acquire, false, null);
        try {
            // The list is presized to the cursor's row count and then filled in row order from the
            // first column.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                arrayList.add(query.getString(0));
            }
            return arrayList;
        } finally {
            query.close();
            if (childSpan != null) {
                childSpan.y();
            }
            acquire.release();
        }
    }

    @Override // java.lang.Object
    public int hashCode() {
        switch (this.kind) {
            case 4:
                String str = (String) this.first;
                int i = 0;
                // A null slot hashes as 0, and XOR of the two hashes stays consistent with equals;
                // for example the pair "a", "a" hashes to 0.
                int hashCode = str == null ? 0 : str.hashCode();
                String str2 = (String) this.second;
                if (str2 != null) {
                    i = str2.hashCode();
                }
                return hashCode ^ i;
            default:
                return super.hashCode();
        }
    }

    public Properties loadProperties() {
        // first is the file path; a missing, non-regular or unreadable file returns null without
        // logging.
        String str = (String) this.first;
        try {
            File file = new File(str);
            if (file.isFile() && file.canRead()) {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                try {
                    InputStream inputStream = bufferedInputStream;
                    Properties properties = new Properties();
                    properties.load(inputStream);
                    bufferedInputStream.close();
                    return properties;
                } catch (Throwable th) {
                    try {
                        bufferedInputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            return null;
        } catch (IOException exception) {
            R1_2 level = R1_2.ERROR;
            Object[] objArr = {str};
            ((H0_2) this.second).k(level, exception, "Failed to load Sentry configuration from file: %s", objArr);
            return null;
        }
    }

    public ui.HolderInfo removeFlag(ItemHolder holder, int i) {
        // A holder with no entry, or whose record shares no bit with i, gets null and nothing
        // changes.
        int index = ((IndexedMap) this.first).indexOfKey(holder);
        ui.HolderInfo info = null;
        if (index < 0) {
            return null;
        }
        ItemRecord record = (ItemRecord) ((IndexedMap) this.first).valueAt(index);
        if (record != null && (record.flags & i) != 0) {
            record.flags = (~i) & record.flags;
            // i must be 4 to get preInfo or 8 to get postInfo. Any other value reaches the throw
            // only when it shares a bit with the flags, because the check above returns null
            // first.
            if (i == 4) {
                info = record.preInfo;
            } else if (i == 8) {
                info = record.postInfo;
            } else {
                throw new IllegalArgumentException("Must provide flag PRE or POST");
            }
            int flags = record.flags;
            // 12 is 4 plus 8, so the record is removed and recycled only when neither bit remains.
            // Flags 12 with i of 4 leave 8 and keep the record, while flags 4 with i of 4 leave 0
            // and remove it. info was read before the fields are cleared, so the caller still gets
            // it.
            if ((flags & 12) == 0) {
                ((IndexedMap) this.first).removeAt(index);
                record.flags = 0;
                record.preInfo = null;
                record.postInfo = null;
                ItemRecord.POOL.release(record);
            }
            return info;
        }
        return null;
    }

    public void removeWork(ItemHolder holder) {
        // Scans from the end and matches by identity, so only the last slot holding this holder is
        // tombstoned; a slot that is already deleted is left alone.
        int size = ((SparseValues) this.second).size();
        for (int i = size - 1; i >= 0; i--) {
            if (holder == ((SparseValues) this.second).valueAt(i)) {
                Object obj = ((SparseValues) this.second).values[i];
                Object obj2 = Tombstone.DELETED;
                if (obj != obj2) {
                    ((SparseValues) this.second).values[i] = obj2;
                    ((SparseValues) this.second).garbage = true;
                }
                break;
            }
        }
        // The record is reset before it goes back to ItemRecord.POOL, so a later obtain starts
        // with no flags and no stale infos.
        ItemRecord record = (ItemRecord) ((IndexedMap) this.first).remove(holder);
        if (record != null) {
            record.flags = 0;
            record.preInfo = null;
            record.postInfo = null;
            ItemRecord.POOL.release(record);
        }
    }

    public void setOptions(drawing.DrawOptions options) {
        ((scope.DrawState) this.second).params.options = options;
    }

    public void setBackground(units.Background background) {
        ((scope.DrawState) this.second).params.background = background;
    }

    public void setCurrent(layers.Layer layer) {
        this.first = layer;
    }

    @Override // ui.InsetsListener
    public InsetsSnapshot onApplyWindowInsets(View view, InsetsSnapshot insets) {
        // Insets are added to the stored start, end and bottom values rather than to the view's
        // current padding, so repeated passes give the same result instead of growing.
        support.PaddingSpec padding = (support.PaddingSpec) this.second;
        int start = padding.start;
        sheet.SheetInsetsHandler handler = (sheet.SheetInsetsHandler) this.first;
        InsetsSource source = insets.source;
        EdgeInsets systemInsets = source.getInsets(7);
        EdgeInsets gestureInsets = source.getInsets(32);
        int top = systemInsets.top;
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) handler.behavior;
        bottomSheetBehavior.w = top;
        boolean isRtl = layout.LayoutDirections.isRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        boolean padBottom = bottomSheetBehavior.o;
        if (padBottom) {
            // When o is set, the system bottom inset is stored in v and added to the stored
            // bottom; an inset of 48 and a bottom of 8 give padding 56.
            paddingBottom = (bottomSheetBehavior.v = insets.getSystemBottom()) + padding.bottom;
        }
        int end = padding.end;
        int left = systemInsets.left;
        if (bottomSheetBehavior.p) {
            // Start and end swap sides under RTL. With start 16, end 24 and a left inset of 10,
            // left padding is 26 in LTR and 34 in RTL.
            paddingLeft = (isRtl ? end : start) + left;
        }
        int right = systemInsets.right;
        if (bottomSheetBehavior.q) {
            // The mirror of the left case: end plus the right inset in LTR, and start plus the
            // right inset in RTL.
            paddingRight = (!isRtl ? end : start) + right;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The flag starts true and the left check's else clears it, so it ends true only if at
        // least one of the three margins really changed; setLayoutParams is skipped otherwise.
        boolean marginsChanged = true;
        if (bottomSheetBehavior.s && marginLayoutParams.leftMargin != left) {
            marginLayoutParams.leftMargin = left;
        } else {
            marginsChanged = false;
        }
        if (bottomSheetBehavior.t && marginLayoutParams.rightMargin != right) {
            marginLayoutParams.rightMargin = right;
            marginsChanged = true;
        }
        if (bottomSheetBehavior.u && marginLayoutParams.topMargin != top) {
            marginLayoutParams.topMargin = top;
            marginsChanged = true;
        }
        if (marginsChanged) {
            view.setLayoutParams(marginLayoutParams);
        }
        // Top padding is kept as it was; only left, right and bottom follow the insets.
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        if (handler.updateGestureInset) {
            bottomSheetBehavior.m = gestureInsets.bottom;
        }
        // O is called only when the bottom padding or the gesture inset was updated on this pass.
        if (padBottom || handler.updateGestureInset) {
            bottomSheetBehavior.O();
        }
        return insets;
    }

    public void setLevel(units.Level level) {
        ((scope.DrawState) this.second).params.level = level;
    }

    public void setTimestamp(long timestamp) {
        ((scope.DrawState) this.second).params.timestamp = timestamp;
    }

    public void putCallback(ItemHolder holder, ui.HolderInfo info) {
        ItemRecord record = (ItemRecord) ((IndexedMap) this.first).get(holder);
        if (record == null) {
            // A new record is taken from the pool and added on first use. An existing record keeps
            // its other bits, so a holder already flagged 4 ends with flags 12.
            record = ItemRecord.obtain();
            ((IndexedMap) this.first).put(holder, record);
        }
        record.postInfo = info;
        record.flags |= 8;
    }

    @Override // java.lang.Object
    public String toString() {
        switch (this.kind) {
            case 4:
                // Null slots print as "null", for example Pair{a null}.
                return "Pair{" + ((String) this.first) + " " + ((String) this.second) + "}";
            default:
                return super.toString();
        }
    }
}
