package com.jalvono.ftdunlim.template;

import com.jalvono.ftdunlim.FTDAndroidApplication;

/**
 * Both fields are final and fixed at construction.
 */
public final class ApplicationRef {
    public final int id;

    public final FTDAndroidApplication application;

    public ApplicationRef(FTDAndroidApplication application, int id) {
        this.id = id;
        this.application = application;
    }
}
