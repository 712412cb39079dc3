package com.jalvono.ftdunlim;

import purchases.AdSettings;

public final class ConfigHolder {
    /**
     * Has no default, so it stays null until someone assigns it.
     */
    public AdSettings config;
}
