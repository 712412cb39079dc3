package ad.manager;

import app.ftdunlim.dispatch.ResponseCallback;

/**
 * The answer to the version check sent on a network change: once the ad server answers, its ad
 * config is fetched.
 */
public final class HelloCallback implements ResponseCallback {
    public final AdManager manager;

    public HelloCallback(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(String body) {
        if (body != null) {
            AdManager.requestConfig(manager);
        }
    }
}
