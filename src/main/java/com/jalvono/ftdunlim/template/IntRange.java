/*
 * Mutable pair of int fields, start and end, with no checks.
 */
package com.jalvono.ftdunlim.template;

public final class IntRange {

    public int start;

    public int end;
}
