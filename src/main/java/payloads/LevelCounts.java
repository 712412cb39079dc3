package payloads;

/**
 * The five level counts shown by the level dialogs: free levels, locked levels, accesses left,
 * skipped levels and levels that can be replayed.
 */
public class LevelCounts {
    public int freeLevelsCount;
    public int lockedLevelsCount;
    public int accessesCount;
    public int skippedCount;
    public int replayableCount;

    public LevelCounts(int freeLevelsCount, int lockedLevelsCount, int accessesCount, int skippedCount, int replayableCount) {
        this.freeLevelsCount = freeLevelsCount;
        this.lockedLevelsCount = lockedLevelsCount;
        this.accessesCount = accessesCount;
        this.skippedCount = skippedCount;
        this.replayableCount = replayableCount;
    }
}
