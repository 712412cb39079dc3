package ad.manager;

/**
 * The activity that the coordinator requests ads for (FTDLikeMainActivity).
 */
public interface AdRequestHelper {
}
