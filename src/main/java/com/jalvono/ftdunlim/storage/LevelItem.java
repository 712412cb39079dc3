package com.jalvono.ftdunlim.storage;

import com.jalvono.common.IMarkerGsonSerializable;

/**
 * One difference of a level, as the level's info JSON gives it: the item image f drawn at
 * (xLeft, yTop) with size w x h, and the touch zone of radius r around (x, y), all in level
 * pixels. idx and found are set when the level is loaded (init) and as items are found.
 */
public class LevelItem implements IMarkerGsonSerializable {
    private String f;
    private int xLeft;
    private int yTop;
    private int x;
    private int y;
    private int w;
    private int h;
    private int r;
    private transient int idx;
    private transient boolean found;

    public void init(int idx, boolean found) {
        this.idx = idx;
        this.found = found;
    }

    public String getF() {
        return f;
    }

    public int getxLeft() {
        return xLeft;
    }

    public int getyTop() {
        return yTop;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public int getR() {
        return r;
    }

    public int getIdx() {
        return idx;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }
}
