package ad.manager;

import core.ActionListener;

/**
 * AdManager casts implementations to FTDLikeMainActivity, so other implementations fail there.
 */
public interface AdStateListener extends ActionListener {
}
