package com.jalvono.common;

/**
 * Marks a class that is looked up by name (a Gson adapter, for one), so that it keeps its name.
 */
public interface IMarkerDoNotProguarded {
}
