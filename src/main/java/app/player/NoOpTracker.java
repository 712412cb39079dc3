/*
 * A shared singleton whose only method, noOp, has an empty body.
 */
package app.player;

public final class NoOpTracker {
    public static final NoOpTracker INSTANCE = new NoOpTracker();

    public final void noOp() {
    }
}
