/*
 * Single-method callback handed an AdManager through onReady.
 */
package ad.manager;

public interface ReadyCallback {
    void onReady(AdManager adManager);
}
