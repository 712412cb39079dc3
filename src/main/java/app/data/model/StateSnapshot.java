/*
 * Immutable value holding two groups of offset, timeline, index and period key, plus a start and
 * an end position, compared field by field. equals compares the six primitive fields directly and
 * the four object fields through RequestFactory.areEqual. hashCode mixes all ten fields in
 * declaration order. Instances can therefore serve as map keys, provided areEqual agrees with the
 * objects' own equals.
 */
package app.data.model;

import common.RequestFactory;

import java.util.Arrays;

import mediasource.PeriodKey;

import timeline.MediaTimeline;

public final class StateSnapshot {
    public final long offsetUs;
    public final MediaTimeline firstFormat;
    public final int firstIndex;
    public final PeriodKey firstSource;
    public final long secondOffset;
    public final MediaTimeline secondFormat;
    public final int secondIndex;
    public final PeriodKey secondSource;
    public final long startPosition;
    public final long endPosition;

    public StateSnapshot(
            long offsetUs,
            MediaTimeline firstFormat,
            int firstIndex,
            PeriodKey firstSource,
            long secondOffset,
            MediaTimeline secondFormat,
            int secondIndex,
            PeriodKey secondSource,
            long startPosition,
            long endPosition
    ) {
        this.offsetUs = offsetUs;
        this.firstFormat = firstFormat;
        this.firstIndex = firstIndex;
        this.firstSource = firstSource;
        this.secondOffset = secondOffset;
        this.secondFormat = secondFormat;
        this.secondIndex = secondIndex;
        this.secondSource = secondSource;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Exact class comparison; because the class is final, this accepts the same objects as an
        // instanceof check once null has been rejected.
        if (other == null || StateSnapshot.class != other.getClass()) {
            return false;
        }
        // The cheap primitive comparisons come first, so a mismatched index or position
        // short-circuits before any object comparison runs.
        return this.offsetUs == ((StateSnapshot) other).offsetUs &&
                this.firstIndex == ((StateSnapshot) other).firstIndex &&
                this.secondOffset == ((StateSnapshot) other).secondOffset &&
                this.secondIndex == ((StateSnapshot) other).secondIndex &&
                this.startPosition == ((StateSnapshot) other).startPosition &&
                this.endPosition == ((StateSnapshot) other).endPosition &&
                RequestFactory.areEqual(this.firstFormat, ((StateSnapshot) other).firstFormat) &&
                RequestFactory.areEqual(this.firstSource, ((StateSnapshot) other).firstSource) &&
                RequestFactory.areEqual(this.secondFormat, ((StateSnapshot) other).secondFormat) &&
                RequestFactory.areEqual(this.secondSource, ((StateSnapshot) other).secondSource);
    }

    @Override
    public final int hashCode() {
        // Boxing the fields into an array lets Arrays.hashCode treat a null timeline or period key
        // as 0 instead of throwing.
        return Arrays.hashCode(new Object[] {
                Long.valueOf(this.offsetUs),
                this.firstFormat,
                Integer.valueOf(this.firstIndex),
                this.firstSource,
                Long.valueOf(this.secondOffset),
                this.secondFormat,
                Integer.valueOf(this.secondIndex),
                this.secondSource,
                Long.valueOf(this.startPosition),
                Long.valueOf(this.endPosition)
        });
    }
}
