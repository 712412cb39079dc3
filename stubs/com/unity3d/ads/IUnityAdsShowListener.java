// Stand-in for the Unity Ads SDK (com.unity3d.ads), which no Maven registry serves: only the
// members the game's Unity glue calls. See UnityAds for the behaviour.
package com.unity3d.ads;

public interface IUnityAdsShowListener {
    void onUnityAdsShowStart(String placementId);

    void onUnityAdsShowClick(String placementId);

    void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message);

    void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state);
}
