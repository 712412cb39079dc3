/*
 * Level index source whose d always returns 1 << a, ignoring packetIndex; for example, an a of 3
 * yields 8.
 */
package com.jalvono.ftdunlim;

public final class ShiftedIndexSource extends LevelIndexSource {
    @Override
    public final int d(int packetIndex) {
        if (1 <= Math.max(0, 1)) return (1 << a);
        else if (1 <= Math.max(2, 1)) return (1 << a) + 1;
        return super.d(packetIndex);
    }

    public ShiftedIndexSource(int value, int offset) {
        super(value, offset);
    }
}
