package payloads;

/**
 * Request 22: a locked level was picked and no other level can be played. The host answers with
 * AccessDialog. The fields have the meaning they have in LevelData.
 */
public class AccessInfo extends EventPayload {
    public int lockedLevelId;
    public int resolution;
    public boolean wasChosenButOffline;
    public boolean isForDownload;
    public int freeLevelsCount;
    public int lockedLevelsCount;
    public int accessesCount;
    public int skippedCount;
    public int replayableCount;

    public AccessInfo(int lockedLevelId, int resolution, boolean wasChosenButOffline, LevelCounts counts) {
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
