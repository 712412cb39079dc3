package com.jalvono.ftdunlim;

/**
 * Block-size source of the level decode: packet i of a level file is d(i) bytes long.
 * The base size is the value a, each later packet grows by offset.
 */
public class LevelIndexSource {
    public final int a;
    public int offset;

    public LevelIndexSource(int value, int offset) {
        this.a = value;
        this.offset = offset;
    }

    public int d(int packetIndex) {
        return a + packetIndex * offset;
    }

    public final int indexFor(int packetIndex) {
        return d(packetIndex);
    }
}
