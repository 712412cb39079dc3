/*
 * Static forwarders that relay ad lifecycle events to an IronSource AdapterAdInteractionListener.
 * Each method calls the matching listener method synchronously on the caller's thread, and a null
 * listener throws NullPointerException.
 */
package adapter.callbacks;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener;

import java.util.Map;

/**
 * Dispatcher for AdapterAdInteractionListener callbacks.
 */
public abstract class AdInteractionDispatcher {

    public static void dispatchAdStarted(AdapterAdInteractionListener listener, Map extras) {
        listener.onAdStarted();
    }

    public static void dispatchAdClosed(AdapterAdInteractionListener listener, Map extras) {
        listener.onAdClosed();
    }

    public static void dispatchAdEnded(AdapterAdInteractionListener listener, Map extras) {
        listener.onAdEnded();
    }

    public static void dispatchAdShowSuccess(AdapterAdInteractionListener listener, Map extras) {
        listener.onAdShowSuccess();
    }

    /**
     * The error code and message reach onAdShowFailed unchanged.
     */
    public static void dispatchAdShowFailed(AdapterAdInteractionListener listener, int errorCode, String errorMessage, Map extras) {
        listener.onAdShowFailed(errorCode, errorMessage);
    }

    public static void dispatchAdVisible(AdapterAdInteractionListener listener, Map extras) {
        listener.onAdVisible();
    }
}
