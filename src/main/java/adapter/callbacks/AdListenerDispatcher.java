/*
 * Static forwarders that relay load, click and open events to an IronSource AdapterAdListener.
 * Each method calls the matching listener method synchronously on the caller's thread.
 */
package adapter.callbacks;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import java.util.Map;

/**
 * Dispatcher for AdapterAdListener callbacks.
 */
public abstract class AdListenerDispatcher {

    public static void dispatchAdLoadSuccess(AdapterAdListener listener, Map extras) {
        listener.onAdLoadSuccess();
    }

    public static void dispatchAdClicked(AdapterAdListener listener, Map extras) {
        listener.onAdClicked();
    }

    public static void dispatchAdOpened(AdapterAdListener listener, Map extras) {
        listener.onAdOpened();
    }

    /**
     * The error type, code and message are forwarded unchanged to onAdLoadFailed.
     */
    public static void dispatchAdLoadFailed(AdapterAdListener listener, AdapterErrorType type, int code, String message,
                                            Map extras) {
        listener.onAdLoadFailed(type, code, message);
    }
}
