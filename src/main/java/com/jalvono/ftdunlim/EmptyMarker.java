package com.jalvono.ftdunlim;

/**
 * Has no fields or methods, so it is usable only as a type.
 */
public final class EmptyMarker {
}
