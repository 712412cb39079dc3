package com.jalvono.common;

/**
 * Marks a class that Gson reads and writes, so that its fields keep their names.
 */
public interface IMarkerGsonSerializable {
}
