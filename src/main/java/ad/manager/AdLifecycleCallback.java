/*
 * Callback pair notified when an ad is shown and when it is hidden.
 */
package ad.manager;

public interface AdLifecycleCallback {
    void onAdShown();
    void onAdHidden();
}
