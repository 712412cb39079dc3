package ad.manager;

/**
 * The activity that hosts the ads (MainActivity): the coordinator tells it rewarded-video outcomes
 * (checkFragmentAndRun) and AdStatTracker its marketing stats.
 */
public interface ActivityHost {
}
