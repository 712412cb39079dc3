package payloads;

/**
 * Request 4: the level is over and the next action is chosen in LevelStatsDialog. error is the
 * reason the next level cannot start, releaseDate the date of the next levels; either may be null.
 */
public class ResultData extends EventPayload {
    public int freeLevelsCount;
    public int lockedLevelsCount;
    public int accessesCount;
    public int skippedCount;
    public int replayableCount;
    public String error;
    public String releaseDate;

    public ResultData(LevelCounts counts, String error, String releaseDate) {
        this.freeLevelsCount = counts.freeLevelsCount;
        this.lockedLevelsCount = counts.lockedLevelsCount;
        this.accessesCount = counts.accessesCount;
        this.skippedCount = counts.skippedCount;
        this.replayableCount = counts.replayableCount;
        this.error = error;
        this.releaseDate = releaseDate;
    }
}
