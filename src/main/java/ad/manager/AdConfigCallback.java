package ad.manager;

import app.ftdunlim.dispatch.ResponseCallback;

import com.jalvono.common.advar.data.AdVarData;

import java.util.ArrayList;

/**
 * The server's answer to the ad config request: the config replaces the built-in one (aliases
 * resolved, missing values taken from the default), is stored for the next start under k_s_av_d,
 * and the config listeners are told. A failed request is sent once more to each other ad server.
 */
public final class AdConfigCallback implements ResponseCallback {
    public final AdManager manager;

    public AdConfigCallback(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(String body) {
        AdManager adManager = this.manager;
        if (body == null) {
            if (adManager.deviceDataManager != null && adManager.deviceDataManager.next()) {
                AdManager.requestConfig(adManager);
            }
            return;
        }
        AdVarData data;
        try {
            data = adManager.gson.fromJson(body, AdVarData.class);
            if (data == null) {
                return;
            }
            data.resolveAliases();
        } catch (Exception e) {
            return;
        }
        try {
            data.setLostValues(adManager.defaultAdVarData);
        } catch (Exception e) {
        }
        adManager.remoteAdVarData = data;
        adManager.initialized = true;
        try {
            adManager.prefs.putString("k_s_av_d", body);
            adManager.prefs.commit();
        } catch (Exception e) {
        }
        ArrayList listeners = adManager.pendingParts;
        if (listeners != null) {
            for (Object listener : new ArrayList(listeners)) {
                try {
                    ((ReadyCallback) listener).onReady(adManager);
                } catch (Exception e) {
                }
            }
        }
    }
}
