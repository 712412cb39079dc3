package com.jalvono.ftdunlim;

/**
 * Holds one int; the reset branch posts it carrying the played count from before the reset.
 */
public final class ResultHolder {
    public int value;

    public ResultHolder() {
    }
}
