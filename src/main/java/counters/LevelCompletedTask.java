package counters;

import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.GameFragment;

import tasks.TaskHost;

/**
 * Background work after a level is completed outside replay (kind 10): the level's downloaded
 * files are deleted, since a completed level is played again only as a replay, which downloads it
 * anew.
 */
public final class LevelCompletedTask implements TaskHost {
    public final GameFragment fragment;
    public final int levelId;
    public final int kind;

    public LevelCompletedTask(GameFragment fragment, int levelId, int kind) {
        this.fragment = fragment;
        this.levelId = levelId;
        this.kind = kind;
    }

    @Override
    public final void runInBackground() {
        fragment.getData().deleteLevel(levelId);
    }
}
