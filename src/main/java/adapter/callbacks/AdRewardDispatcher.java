/*
 * Static forwarder that relays the rewarded event to an IronSource AdapterAdRewardListener on the
 * caller's thread.
 */
package adapter.callbacks;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdRewardListener;

import java.util.Map;

/**
 * Dispatcher for AdapterAdRewardListener callbacks.
 */
public abstract class AdRewardDispatcher {

    public static void dispatchAdRewarded(AdapterAdRewardListener listener, Map extras) {
        listener.onAdRewarded();
    }
}
