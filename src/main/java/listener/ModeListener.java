package listener;

/**
 * Told when the owner's mode changes.
 */
public interface ModeListener {
    void onModeChanged(int mode);
}
