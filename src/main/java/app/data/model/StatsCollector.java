/*
 * Carries a source object, a long and an int into one of two jobs. accept turns a subtitle
 * ResultItem into a Bundle, marshals it through a Parcel, and writes the bytes and a computed
 * timestamp to the writer's output. invoke adds longArg and intArg to per-session totals on a
 * tracker, using StateSnapshot with SessionStatsTracker for kind 0 and EventSnapshot with
 * StatsTracker for any other kind. The first constructor fixes kind 1 with a SubtitleWriter
 * source, which matches the cast in accept.
 */
package app.data.model;

import analytics.EventSnapshot;
import analytics.StatsTracker;

import android.os.Bundle;
import android.os.Parcel;

import androidx.appcompat.widget.E0_2;

import collect.ItemList;

import events.TimeSource;

import java.util.ArrayList;
import java.util.HashMap;

import mediacommon.ByteScratch;
import mediacommon.Checks;
import mediacommon.ChunkSink;
import mediacommon.ChunkSource;

import mediasource.PeriodKey;

import period.PeriodId;

import subtitle.ResultItem;
import subtitle.SubtitleWriter;

import trackoutput.SampleOutput;

public final class StatsCollector implements TimeSource, ChunkSource, ChunkSink {

    /**
     * 0 selects the SessionStatsTracker branch of invoke. The SubtitleWriter constructor sets 1,
     * which takes the other branch.
     */
    public final int kind;
    public final Object source;
    public final long longArg;
    public final int intArg;

    public StatsCollector(SubtitleWriter writer, long longArg, int intArg) {
        this.kind = 1;
        this.source = writer;
        this.longArg = longArg;
        this.intArg = intArg;
    }

    /**
     * The second long parameter is not stored anywhere.
     */
    public StatsCollector(Object source, int intArg, long longArg, long ignored, int kind) {
        this.kind = kind;
        this.source = source;
        this.intArg = intArg;
        this.longArg = longArg;
    }

    @Override
    public final void accept(Object obj) {
        SubtitleWriter writer = (SubtitleWriter) this.source;
        ResultItem resultItem = (ResultItem) obj;
        // Settings must exist before any bytes are written, because the timestamp step below reads
        // their offset.
        Checks.checkNotNull(writer.settings);
        ItemList items = resultItem.items;
        long duration = resultItem.durationUs;
        E0_2 bundler = new E0_2(7);
        ArrayList list = new ArrayList<>(items.size());
        int size = items.size();
        int index = 0;
        // Each item is converted to a Bundle by the helper, and the list is stored under key "c"
        // with the duration under "d".
        while (index < size) {
            Object item = items.get(index);
            index++;
            list.add((Bundle) bundler.apply(item));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("c", list);
        bundle.putLong("d", duration);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        // The Parcel is recycled only after marshall has copied its bytes out, so the array stays
        // usable afterwards.
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        ByteScratch scratch = writer.scratch;
        scratch.reset(bytes, bytes.length);
        // The payload bytes go out before the metadata call that describes them, and that call
        // reuses the same length.
        writer.output.writeData(bytes.length, scratch);
        long start = resultItem.startTimeUs;
        long timeUs = this.longArg;
        // An unset start time is only allowed when no offset is applied.
        if (start == -9223372036854775807L) {
            Checks.checkState(writer.settings.offsetUs == Long.MAX_VALUE);
        } else {
            long offset = writer.settings.offsetUs;
            if (offset == Long.MAX_VALUE) {
                timeUs += start;
            } else {
                timeUs = start + offset;
            }
        }
        SampleOutput output = writer.output;
        output.writeMetadata(timeUs, this.intArg, bytes.length, 0, null);
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                StateSnapshot snapshot = (StateSnapshot) this.source;
                SessionStatsTracker tracker = (SessionStatsTracker) obj;
                HashMap hashMap = tracker.countTotals;
                HashMap hashMap2 = tracker.durationTotals;
                PeriodKey periodKey = snapshot.firstSource;
                // Events without a period key are dropped, so nothing is counted for them.
                if (periodKey != null) {
                    String key = tracker.sessions.keyFor(snapshot.firstFormat, periodKey);
                    Long l = (Long) hashMap2.get(key);
                    Long l2 = (Long) hashMap.get(key);
                    // A missing entry counts as 0: with longArg 40, an absent key stores 40 and a
                    // prior 100 becomes 140. The count map gets intArg added in the same way.
                    hashMap2.put(key, Long.valueOf((l == null ? 0L : l.longValue()) + this.longArg));
                    hashMap.put(key, Long.valueOf((l2 != null ? l2.longValue() : 0L) + this.intArg));
                }
                break;
            }
            // Mirrors kind 0 with the event types. Any kind other than 0 lands here, so a wrong
            // source type fails with ClassCastException.
            default: {
                EventSnapshot eventSnapshot = (EventSnapshot) this.source;
                StatsTracker statsTracker = (StatsTracker) obj;
                HashMap hashMap3 = statsTracker.countTotals;
                HashMap hashMap4 = statsTracker.durationTotals;
                PeriodId periodId = eventSnapshot.periodId;
                if (periodId != null) {
                    String key = statsTracker.sessions.keyFor(eventSnapshot.timeline, periodId);
                    Long l3 = (Long) hashMap4.get(key);
                    Long l4 = (Long) hashMap3.get(key);
                    hashMap4.put(key, Long.valueOf((l3 == null ? 0L : l3.longValue()) + this.longArg));
                    hashMap3.put(key, Long.valueOf((l4 != null ? l4.longValue() : 0L) + this.intArg));
                }
                break;
            }
        }
    }
}
