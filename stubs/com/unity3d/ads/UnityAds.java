// Stand-in for the Unity Ads SDK (com.unity3d.ads), which no Maven registry serves. No ad network
// is contacted: initialization succeeds at once, an ad loads at once, and showing an ad calls the
// show listener back as a real one would after the video: start, then complete (COMPLETED, so a
// rewarded video grants its reward). Setting loadError makes every load fail with that error (and
// INITIALIZE_FAILED also fails initialization), so the game's retry paths run.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;

public final class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, NO_FILL }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    /** The stand-in setting: null lets loading succeed; any error makes loading fail with it. */
    public static UnityAdsLoadError loadError = null;

    private static boolean initialized;
    private static final HashSet<String> loadedPlacements = new HashSet<>();

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        if (loadError == UnityAdsLoadError.INITIALIZE_FAILED) {
            initialized = false;
            if (listener != null) {
                listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR, "stand-in: initialization set to fail");
            }
            return;
        }
        initialized = true;
        if (listener != null) {
            listener.onInitializationComplete();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        UnityAdsLoadError error = loadError;
        if (error == null && !initialized) {
            error = UnityAdsLoadError.INITIALIZE_FAILED;
        }
        if (error != null) {
            loadedPlacements.remove(placementId);
            if (listener != null) {
                listener.onUnityAdsFailedToLoad(placementId, error, "stand-in: load failed");
            }
            return;
        }
        loadedPlacements.add(placementId);
        if (listener != null) {
            listener.onUnityAdsAdLoaded(placementId);
        }
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (!initialized) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "stand-in: not initialized");
            return;
        }
        if (!loadedPlacements.remove(placementId)) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "stand-in: nothing loaded");
            return;
        }
        listener.onUnityAdsShowStart(placementId);
        listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
    }
}
