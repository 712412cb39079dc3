package listeners;

/**
 * Follows the dialogs and ads that are open: updatePending(1) when one opens, updatePending(2)
 * when one completes; setMode switches the owner's mode.
 */
public interface CompletionListener {

    void updatePending(int state);

    void setMode(int mode);

    default void onComplete(int state) {
        updatePending(state);
    }
}
