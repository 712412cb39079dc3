package payloads;

/**
 * Request 23: one step of the tutorial popup. kind is the tutorial state (1..6, or 11 and 12 for
 * the hide-found offer); x and y place the popup's pointer, targetX and targetY are the point it
 * shows (the host copies them into x and y for kind 2); the popup's buttons start disabled for
 * delayButton ms and the primary button pulses after delayBlinkNext ms. gravity is the popup
 * window's gravity once TutorialDialog has placed it.
 */
public class TutorialInfo extends EventPayload {
    public int kind;
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public long delayButton;
    public long delayBlinkNext;
    public int gravity;

    public TutorialInfo(int kind, long delayButton, long delayBlinkNext) {
        this.kind = kind;
        this.delayButton = delayButton;
        this.delayBlinkNext = delayBlinkNext;
    }

    public TutorialInfo(int kind, int targetX, int targetY, long delayButton, long delayBlinkNext) {
        this.kind = kind;
        this.targetX = targetX;
        this.targetY = targetY;
        this.delayButton = delayButton;
        this.delayBlinkNext = delayBlinkNext;
    }

    public TutorialInfo(int kind, int x, int y, int targetX, int targetY, long delayButton, long delayBlinkNext) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
        this.delayButton = delayButton;
        this.delayBlinkNext = delayBlinkNext;
    }
}
