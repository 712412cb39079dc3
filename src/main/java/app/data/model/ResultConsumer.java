/*
 * Implements TimeSource and FinishedEvent with a kind value fixed at construction. invoke casts
 * its argument to ResultKind and calls getClass() on it, which throws ClassCastException for any
 * other type and NullPointerException for null. Every kind, including the unlisted 10 and any
 * value above 28, reaches an identical statement, so kind does not change the outcome. onFinished
 * ignores both of its arguments.
 */
package app.data.model;

import events.EventFlags;
import events.FinishedEvent;
import events.TimeSource;

public final class ResultConsumer implements TimeSource, FinishedEvent {

    /**
     * Set once by the constructor and read only by the switch in invoke.
     */
    public final int kind;

    public ResultConsumer(int value) {
        this.kind = value;
    }

    @Override
    public void onFinished(Object obj, EventFlags flags) {
        // Nothing to do once the iteration has finished.
    }

    @Override
    public final void invoke(Object obj) {
        // The cast runs before the switch, so a wrong argument type fails the same way whatever
        // the kind.
        ResultKind result = (ResultKind) obj;
        // Each event only requires a non-null listener.
        switch (this.kind) {
            // getClass() is called only for its null check and its result is discarded.
            case 0:
                result.getClass();
                break;
            case 1:
                result.getClass();
                break;
            case 2:
                result.getClass();
                break;
            case 3:
                result.getClass();
                break;
            case 4:
                result.getClass();
                break;
            case 5:
                result.getClass();
                break;
            case 6:
                result.getClass();
                break;
            case 7:
                result.getClass();
                break;
            case 8:
                result.getClass();
                break;
            case 9:
                result.getClass();
                break;
            case 11:
                result.getClass();
                break;
            case 12:
                result.getClass();
                break;
            case 13:
                result.getClass();
                break;
            case 14:
                result.getClass();
                break;
            case 15:
                result.getClass();
                break;
            case 16:
                result.getClass();
                break;
            case 17:
                result.getClass();
                break;
            case 18:
                result.getClass();
                break;
            case 19:
                result.getClass();
                break;
            case 20:
                result.getClass();
                break;
            case 21:
                result.getClass();
                break;
            case 22:
                result.getClass();
                break;
            case 23:
                result.getClass();
                break;
            case 24:
                result.getClass();
                break;
            case 25:
                result.getClass();
                break;
            case 26:
                result.getClass();
                break;
            case 27:
                result.getClass();
                break;
            case 28:
                result.getClass();
                break;
            // Kind 10, negative values and values above 28 land here and get the same null check
            // as the listed cases.
            default:
                result.getClass();
                break;
        }
    }
}
