// Stand-in for the Unity Ads SDK (com.unity3d.ads), which no Maven registry serves: only the
// members the game's Unity glue calls. See UnityAds for the behaviour.
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
