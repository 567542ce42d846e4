/*
 * Holds the filter results for one package name: two BitSets of per-filter booleans, a map from
 * filter id to a single timestamp, and a map from filter id to a list of timestamps. applyEvent
 * folds one EventData into that state, keyed by the filter id read from the event's filter, and
 * toProto turns the whole state into a P_2 message with a nested e0_2 results message. A state
 * comes either empty from the two-argument constructor, marked isDefault, or rebuilt from existing
 * values by the seven-argument one.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.E2_2;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

public final class FilterState {
    public final FilterComponent host;
    public final String packageName;
    /**
     * True only for states made by the two-argument constructor; toProto writes it into the P_2
     * message.
     */
    public final boolean isDefault;
    /**
     * Stays null after the two-argument constructor unless assigned later; toProto skips it when
     * null.
     */
    public com.google.android.gms.internal.measurement.e0_2 filterMessage;
    public final BitSet boolValues;
    public final BitSet boolFlags;
    /**
     * Filter id to one Long, holding the largest divided-by-1000 timestamp applyEvent has seen for
     * that id.
     */
    public final v.e_2 timestamps;
    /**
     * Filter id to a List of Long values built by applyEvent; both constructors start it as a
     * fresh map.
     */
    public final v.e_2 timestampLists;

    /**
     * Starts with empty bit sets and maps and no filter message.
     */
    public FilterState(FilterComponent host, String packageName) {
        this.host = host;
        this.packageName = packageName;
        isDefault = true;
        this.boolValues = new BitSet();
        this.boolFlags = new BitSet();
        this.timestamps = new v.e_2(0);
        this.timestampLists = new v.e_2(0);
    }

    /**
     * The boolValues, boolFlags and timestamps arguments are kept as passed, while
     * latestTimestamps is copied entry by entry into the new timestampLists map.
     */
    public FilterState(FilterComponent host, String packageName, com.google.android.gms.internal.measurement.e0_2 filterMessage, BitSet boolValues, BitSet boolFlags,
                       v.e_2 timestamps, v.e_2 latestTimestamps) {
        this.host = host;
        this.packageName = packageName;
        this.boolValues = boolValues;
        this.boolFlags = boolFlags;
        this.timestamps = timestamps;
        this.timestampLists = new v.e_2(0);
        // each single timestamp becomes a one-element list
        for (Integer key : (Iterable<Integer>) (v.b_2) latestTimestamps.keySet()) {
            ArrayList values = new ArrayList();
            values.add((Long) latestTimestamps.get(key));
            this.timestampLists.put(key, values);
        }
        isDefault = false;
        this.filterMessage = filterMessage;
    }

    /**
     * Builds the P_2 message in a fixed order: index, isDefault, the optional filter message, then
     * a results message holding both bit sets, one S entry per timestamps key and one g0_2 entry
     * per timestampLists key.
     */
    public final com.google.android.gms.internal.measurement.P_2 toProto(int index) {
        ArrayList latestProtos;
        List<com.google.android.gms.internal.measurement.g0_2> listProtos;
        com.google.android.gms.internal.measurement.X0_2 builder = com.google.android.gms.internal.measurement.P_2.y();
        if (((com.google.android.gms.internal.measurement.X0_2) builder).i) {
            ((com.google.android.gms.internal.measurement.X0_2) builder).c();
            ((com.google.android.gms.internal.measurement.X0_2) builder).i = false;
        }
        com.google.android.gms.internal.measurement.P_2.n((com.google.android.gms.internal.measurement.P_2) builder.e, index);
        if (((com.google.android.gms.internal.measurement.X0_2) builder).i) {
            ((com.google.android.gms.internal.measurement.X0_2) builder).c();
            ((com.google.android.gms.internal.measurement.X0_2) builder).i = false;
        }
        com.google.android.gms.internal.measurement.P_2.p((com.google.android.gms.internal.measurement.P_2) builder.e, isDefault);
        com.google.android.gms.internal.measurement.e0_2 message = filterMessage;
        // A null filter message leaves that part of the P_2 unset.
        if (message != null) {
            if (((com.google.android.gms.internal.measurement.X0_2) builder).i) {
                ((com.google.android.gms.internal.measurement.X0_2) builder).c();
                ((com.google.android.gms.internal.measurement.X0_2) builder).i = false;
            }
            com.google.android.gms.internal.measurement.P_2.s((com.google.android.gms.internal.measurement.P_2) builder.e, message);
        }
        com.google.android.gms.internal.measurement.X0_2 resultsBuilder = com.google.android.gms.internal.measurement.e0_2.F();
        // Each BitSet is packed into a List of long words by BitSetUtils before being stored in
        // the results message.
        List<Long> valueWords = BitSetUtils.toLongList(boolValues);
        if (((com.google.android.gms.internal.measurement.X0_2) resultsBuilder).i) {
            ((com.google.android.gms.internal.measurement.X0_2) resultsBuilder).c();
            ((com.google.android.gms.internal.measurement.X0_2) resultsBuilder).i = false;
        }
        com.google.android.gms.internal.measurement.e0_2.v((com.google.android.gms.internal.measurement.e0_2) resultsBuilder.e, valueWords);
        List<Long> flagWords = BitSetUtils.toLongList(boolFlags);
        if (((com.google.android.gms.internal.measurement.X0_2) resultsBuilder).i) {
            ((com.google.android.gms.internal.measurement.X0_2) resultsBuilder).c();
            ((com.google.android.gms.internal.measurement.X0_2) resultsBuilder).i = false;
        }
        com.google.android.gms.internal.measurement.e0_2.q((com.google.android.gms.internal.measurement.e0_2) resultsBuilder.e, flagWords);
        v.e_2 latest = this.timestamps;
        // A null timestamps map passes null to e0_2.y, whereas a null timestampLists map below
        // passes an empty list.
        if (latest == null) {
            latestProtos = null;
        } else {
            ArrayList protos = new ArrayList(latest.i);
            for (Integer filterId : (Iterable<Integer>) (v.b_2) latest.keySet()) {
                int intValue = filterId.intValue();
                // Each entry pairs the filter id with its stored Long, for example id 3 with value
                // 12.
                com.google.android.gms.internal.measurement.X0_2 entryBuilder = com.google.android.gms.internal.measurement.S.t();
                if (((com.google.android.gms.internal.measurement.X0_2) entryBuilder).i) {
                    ((com.google.android.gms.internal.measurement.X0_2) entryBuilder).c();
                    ((com.google.android.gms.internal.measurement.X0_2) entryBuilder).i = false;
                }
                com.google.android.gms.internal.measurement.S.n((com.google.android.gms.internal.measurement.S) entryBuilder.e, intValue);
                long longValue = ((Long) latest.get(filterId)).longValue();
                if (((com.google.android.gms.internal.measurement.X0_2) entryBuilder).i) {
                    ((com.google.android.gms.internal.measurement.X0_2) entryBuilder).c();
                    ((com.google.android.gms.internal.measurement.X0_2) entryBuilder).i = false;
                }
                com.google.android.gms.internal.measurement.S.o((com.google.android.gms.internal.measurement.S) entryBuilder.e, longValue);
                com.google.android.gms.internal.measurement.S entry = (com.google.android.gms.internal.measurement.S) entryBuilder.e();
                protos.add(entry);
            }
            latestProtos = protos;
        }
        if (((com.google.android.gms.internal.measurement.X0_2) resultsBuilder).i) {
            ((com.google.android.gms.internal.measurement.X0_2) resultsBuilder).c();
            ((com.google.android.gms.internal.measurement.X0_2) resultsBuilder).i = false;
        }
        com.google.android.gms.internal.measurement.e0_2.y((com.google.android.gms.internal.measurement.e0_2) resultsBuilder.e, latestProtos);
        v.e_2 lists = this.timestampLists;
        if (lists == null) {
            listProtos = Collections.emptyList();
        } else {
            ArrayList protos = new ArrayList(lists.i);
            for (Integer key : (Iterable<Integer>) (v.b_2) lists.keySet()) {
                com.google.android.gms.internal.measurement.X0_2 listBuilder = com.google.android.gms.internal.measurement.g0_2.u();
                int id = key.intValue();
                if (((com.google.android.gms.internal.measurement.X0_2) listBuilder).i) {
                    ((com.google.android.gms.internal.measurement.X0_2) listBuilder).c();
                    ((com.google.android.gms.internal.measurement.X0_2) listBuilder).i = false;
                }
                com.google.android.gms.internal.measurement.g0_2.o((com.google.android.gms.internal.measurement.g0_2) listBuilder.e, id);
                List<Long> values = (List) lists.get(key);
                // A missing list still yields an entry carrying just the id.
                if (values != null) {
                    // Sorts the list taken from the map in place before copying it into the entry,
                    // so for example [9, 4] is written as [4, 9].
                    Collections.sort(values);
                    if (((com.google.android.gms.internal.measurement.X0_2) listBuilder).i) {
                        ((com.google.android.gms.internal.measurement.X0_2) listBuilder).c();
                        ((com.google.android.gms.internal.measurement.X0_2) listBuilder).i = false;
                    }
                    com.google.android.gms.internal.measurement.g0_2.p((com.google.android.gms.internal.measurement.g0_2) listBuilder.e, values);
                }
                com.google.android.gms.internal.measurement.g0_2 listEntry = (com.google.android.gms.internal.measurement.g0_2) listBuilder.e();
                protos.add(listEntry);
            }
            listProtos = protos;
        }
        if (((com.google.android.gms.internal.measurement.X0_2) resultsBuilder).i) {
            ((com.google.android.gms.internal.measurement.X0_2) resultsBuilder).c();
            ((com.google.android.gms.internal.measurement.X0_2) resultsBuilder).i = false;
        }
        com.google.android.gms.internal.measurement.e0_2.A((com.google.android.gms.internal.measurement.e0_2) resultsBuilder.e, listProtos);
        if (((com.google.android.gms.internal.measurement.X0_2) builder).i) {
            ((com.google.android.gms.internal.measurement.X0_2) builder).c();
            ((com.google.android.gms.internal.measurement.X0_2) builder).i = false;
        }
        com.google.android.gms.internal.measurement.P_2.o((com.google.android.gms.internal.measurement.P_2) builder.e, (com.google.android.gms.internal.measurement.e0_2) resultsBuilder.e());
        return (com.google.android.gms.internal.measurement.P_2) builder.e();
    }

    /**
     * Folds one event into the state for the filter id it names; only the event's non-null fields
     * change anything, so an event with just a flag touches only boolFlags.
     */
    public final void applyEvent(EventData eventData) {
        int filterId;
        int clearExisting;
        boolean resetList;
        // Kind 0 reads the id from a y_2 filter; kind 1 and any other kind read it from an E_2
        // filter.
        switch (eventData.kind) {
            case 0:
                filterId = ((com.google.android.gms.internal.measurement.y_2) eventData.filter).r();
                break;
            case 1:
            default:
                filterId = ((com.google.android.gms.internal.measurement.E_2) eventData.filter).p();
                break;
        }
        // A null flag or value leaves the existing bit as it was.
        if (eventData.flag != null) {
            boolFlags.set(filterId, eventData.flag.booleanValue());
        }
        if (eventData.value != null) {
            boolValues.set(filterId, eventData.value.booleanValue());
        }
        if (eventData.timestamp != null) {
            Integer key = filterId;
            v.N_2 latest = timestamps;
            Long previous = (Long) latest.get(key);
            // Integer division drops the remainder, so 4999 becomes 4.
            long seconds = eventData.timestamp / 1000;
            // Only a larger value replaces the stored one: with 5 stored, an event of 4999 gives 4
            // and leaves 5 in place.
            if (previous == null || seconds > previous.longValue()) {
                latest.put(filterId, seconds);
            }
        }
        if (eventData.listTimestamp != null) {
            v.N_2 lists = timestampLists;
            List list = (List) lists.get(filterId);
            // The first list timestamp for an id creates and stores an empty list to append to.
            if (list == null) {
                list = new ArrayList();
                lists.put(filterId, list);
            }
            // Every kind except 0 clears the list first, so such a filter keeps only its latest
            // list timestamp.
            switch (eventData.kind) {
                case 0:
                    clearExisting = 0;
                    break;
                case 1:
                default:
                    clearExisting = 1;
                    break;
            }
            if (clearExisting != 0) {
                list.clear();
            }
            E2_2.a();
            FilterComponent filterHost = this.host;
            Config config = ((MeasurementRuntime) filterHost.runtime).config;
            Flag listFlag = Flags.timestampListFlag;
            String appId = this.packageName;
            // With the flag on for this package, a kind 0 filter whose v() returns true also
            // starts its list over.
            if (config.isEnabled(appId, listFlag)) {
                switch (eventData.kind) {
                    case 0:
                        resetList = ((com.google.android.gms.internal.measurement.y_2) eventData.filter).v();
                        break;
                    case 1:
                    default:
                        resetList = false;
                        break;
                }
                if (resetList) {
                    list.clear();
                }
            }
            E2_2.a();
            Config currentConfig = ((MeasurementRuntime) filterHost.runtime).config;
            // With the flag on, a value already in the list is not added again: with [3] stored,
            // 3400 gives 3 and the method returns unchanged.
            if (currentConfig.isEnabled(appId, listFlag)) {
                long seconds = eventData.listTimestamp / 1000;
                if (list.contains(Long.valueOf(seconds))) {
                    return;
                }
                list.add(Long.valueOf(seconds));
                return;
            }
            // With the flag off, the value is appended even if it is already present.
            list.add(Long.valueOf(eventData.listTimestamp.longValue() / 1000));
        }
    }
}
