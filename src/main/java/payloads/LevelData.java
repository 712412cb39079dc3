package payloads;

/**
 * Request 21: a locked level was picked while other levels can be played. The host answers with
 * LevelLockedDialog. resolution is the picked image format; wasChosenButOffline tells that a
 * downloadable level was picked without a connection; isForDownload that the locked level must be
 * downloaded before it loads.
 */
public class LevelData extends EventPayload {
    public int lockedLevelId;
    public int resolution;
    public boolean wasChosenButOffline;
    public boolean isForDownload;
    public int freeLevelsCount;
    public int lockedLevelsCount;
    public int accessesCount;
    public int skippedCount;
    public int replayableCount;

    public LevelData(int lockedLevelId, int resolution, boolean wasChosenButOffline, LevelCounts counts) {
        this.lockedLevelId = lockedLevelId;
        this.resolution = resolution;
        this.wasChosenButOffline = wasChosenButOffline;
        this.freeLevelsCount = counts.freeLevelsCount;
        this.lockedLevelsCount = counts.lockedLevelsCount;
        this.accessesCount = counts.accessesCount;
        this.skippedCount = counts.skippedCount;
        this.replayableCount = counts.replayableCount;
    }
}
