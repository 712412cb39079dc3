package com.jalvono.ftdunlim.template;

import purchases.AdSettings;

/**
 * Predicate over AdSettings, where accept returns true to keep them.
 */
public interface Filter {
    boolean accept(AdSettings settings);
}
