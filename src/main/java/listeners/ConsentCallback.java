package listeners;

/**
 * Answered by the consent manager with the consent status that the player gave.
 */
public interface ConsentCallback {

    void onConsent(int status);
}
