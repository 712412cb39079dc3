package payloads;

/**
 * The payload that screens and dialogs hand to the host with a request code
 * (ResultHandler.onResult). Each request code carries its own subclass, or null.
 */
public class EventPayload {
}
