package levels;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app-wide cache of which level files are on disk, by level id, and the channel that level
 * events are posted on.
 */
public final class LevelFileCache {

    private static volatile LevelFileCache instance;

    /** The file status of each level id (a LevelStats), filled as levels are looked at. */
    public final ConcurrentHashMap<Integer, Object> statusByLevel = new ConcurrentHashMap<>();

    public static LevelFileCache get() {
        LevelFileCache cache = instance;
        if (cache == null) {
            synchronized (LevelFileCache.class) {
                cache = instance;
                if (cache == null) {
                    cache = new LevelFileCache();
                    instance = cache;
                }
            }
        }
        return cache;
    }

    /** The files of the level changed: its status is read from disk again when next asked. */
    public void invalidate(int levelId) {
        this.statusByLevel.remove(levelId);
    }

    /** Posts a level event to its subscribers. */
    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
