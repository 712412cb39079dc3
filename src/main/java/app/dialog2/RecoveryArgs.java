package app.dialog2;

/**
 * The arguments of the hint and skip recovery dialogs, read back from their bundle.
 */
public final class RecoveryArgs {
    public boolean isRecoveryAvailableByRV;
    public int recoverOverSec;
    public boolean isNboUser;
}
