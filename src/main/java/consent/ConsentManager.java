package consent;

import java.util.HashSet;

import listeners.ConsentCallback;

/**
 * Keeps the player's consent status for statistics (0 = not asked yet; 2, 3 and 4 are answers
 * that allow them) and the callbacks that wait for it.
 */
public class ConsentManager {

    public Object lock = new Object();
    public ConsentCallback callback;
    public HashSet<ConsentCallback> callbacks = new HashSet<>();
    public int status;
    /** The ad SDK's manager, whose consent flow asks the player again from the settings. */
    public Object adManager;

    public int getConsentStatus() {
        synchronized (this.lock) {
            return this.status;
        }
    }

    /** Asks for consent: the callback waits for the player's next answer. */
    public void requestConsent(ConsentCallback callback) {
        synchronized (this.lock) {
            this.callback = callback;
            this.callbacks.add(callback);
        }
    }
}
