package com.jalvono.ftdunlim;

/**
 * Small arithmetic helpers.
 */
public final class MathUtil {
    private MathUtil() {
    }

    /**
     * The point at fraction t of the way from start to end, added to base; with base = start it
     * runs from start (t = 0) to end (t = 1).
     */
    public static float interpolate(float end, float start, float t, float base) {
        return (end - start) * t + base;
    }
}
