package payloads;

/**
 * Request 14: show the how-to-play dialog. offerInteractive picks the interactive layout; old the
 * variant with the "go to tutorial" button.
 */
public class OfferInfo extends EventPayload {
    public boolean offerInteractive;
    public boolean old;

    public OfferInfo(boolean offerInteractive, boolean old) {
        this.offerInteractive = offerInteractive;
        this.old = old;
    }
}
