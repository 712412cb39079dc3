package com.jalvono.ftdunlim.storage;

/**
 * The touch zone of a level item: the circle of radius r around (x, y), in level pixels.
 */
public final class LevelItemZone {
    private final int x;
    private final int y;
    private final int r;

    public LevelItemZone(int x, int y, int r) {
        this.x = x;
        this.y = y;
        this.r = r;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getR() {
        return r;
    }
}
