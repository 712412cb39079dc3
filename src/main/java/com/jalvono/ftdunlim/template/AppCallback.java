package com.jalvono.ftdunlim.template;

import com.jalvono.ftdunlim.FTDAndroidApplication;

import listeners.ConsentCallback;

/**
 * Both fields are final and fixed at construction. Once the player has answered the consent
 * request, id 0 (consent accepted path) sets up AppMetrica again and id 1 (consent declined path)
 * retries the Tenjin setup, so each runs with the answer known.
 */
public final class AppCallback implements ConsentCallback {
    public final int id;

    public final FTDAndroidApplication application;

    public AppCallback(FTDAndroidApplication application, int id) {
        this.id = id;
        this.application = application;
    }

    @Override
    public void onConsent(int status) {
        if (this.id == 0) {
            ApplicationBase.initAppMetrica(this.application);
        } else {
            this.application.ensureTenjin();
        }
    }
}
