/*
 * The application subclass clears gameState and installs AppCallback instances in modes 0 and 1 as
 * the consent-accepted and consent-declined handlers; onCreate defers to the base class.
 */
package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.template.AppCallback;
import com.jalvono.ftdunlim.template.ApplicationBase;

import java.util.concurrent.ConcurrentHashMap;

public class FTDAndroidApplication extends ApplicationBase {

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    public AdConfig2 appComponent;

    public FTDAndroidApplication() {
        gameState = null;
        consentAccepted = new AppCallback(this, 0);
        consentDeclined = new AppCallback(this, 1);
        new ConcurrentHashMap<>();
    }

    @Override
    public final void ensureInitialized() {
        // This only dereferences appComponent, so it throws a NullPointerException when the
        // component has not been set.
        appComponent.getClass();
    }

    @Override
    public final void onCreate() {
        System.currentTimeMillis();
        super.onCreate();
    }

}
