package com.jalvono.ftdunlim;

/**
 * Declares no members, so it can serve only as a type or an empty instance.
 */
public final class PlaceholderHolder {
}
