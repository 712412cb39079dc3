package listeners;

/**
 * Told when the device's connectivity changes; state is a ConfigProvider network type
 * (1 = no connection, 2 = connected).
 */
public interface NetworkChangeListener {

    void onStateChanged(int state);
}
