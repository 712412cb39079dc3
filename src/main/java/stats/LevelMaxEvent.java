package stats;

/**
 * EventBus event: the highest level id the game knows of, from the level status or the levels
 * catalogue (-1 when neither could be read).
 */
public final class LevelMaxEvent {
    public final int kind;
    public final int maxLevelId;

    public LevelMaxEvent(int kind, int maxLevelId) {
        this.kind = kind;
        this.maxLevelId = maxLevelId;
    }
}
