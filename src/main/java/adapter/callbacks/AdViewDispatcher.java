/*
 * Static forwarders that relay ad view load and screen events to an IronSource
 * AdapterAdViewListener. Each method calls the matching listener method synchronously on the
 * caller's thread.
 */
package adapter.callbacks;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdViewListener;

import java.util.Map;

/**
 * Dispatcher for AdapterAdViewListener callbacks.
 */
public abstract class AdViewDispatcher {

    /**
     * The loaded view and its FrameLayout layout parameters are handed to onAdLoadSuccess as
     * given.
     */
    public static void dispatchAdViewLoaded(AdapterAdViewListener listener, View adView,
                                            FrameLayout.LayoutParams layoutParams, Map extras) {
        listener.onAdLoadSuccess(adView, layoutParams);
    }

    public static void dispatchAdScreenPresented(AdapterAdViewListener listener, Map extras) {
        listener.onAdScreenPresented();
    }

    public static void dispatchAdScreenDismissed(AdapterAdViewListener listener, Map extras) {
        listener.onAdScreenDismissed();
    }

    public static void dispatchAdLeftApplication(AdapterAdViewListener listener, Map extras) {
        listener.onAdLeftApplication();
    }
}
