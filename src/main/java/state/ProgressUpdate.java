package state;

/**
 * The welcome dialog's argument as the OK button reads it: whether the dialog was opened by the
 * play button, which then leads home once it is accepted.
 */
public final class ProgressUpdate {
    public boolean byPlayButton;
}
