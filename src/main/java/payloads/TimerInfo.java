package payloads;

/**
 * Requests 5, 16 and 17: the toolbar counter, "found / total" and the seconds left (negative when
 * the level has no time limit).
 */
public class TimerInfo extends EventPayload {
    public int found;
    public int total;
    public int seconds;

    public TimerInfo(int found, int total, int seconds) {
        this.found = found;
        this.total = total;
        this.seconds = seconds;
    }
}
