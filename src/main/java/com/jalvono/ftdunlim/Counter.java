/*
 * Mutable holder for a single public int count.
 */
package com.jalvono.ftdunlim;

public final class Counter {
    public int count;
}
