/*
 * Serves clicks on banners, home screen promotions and the level-postponement dialog, picking
 * behaviour by mode and casting target and data to the types that mode expects. Banner modes
 * either open a configured URL or report a self-promo tap, grant its reward and open its store
 * page. Home modes open a store page for a game or promo message, or open a URL. The default mode
 * reads the dialog's choices and validates them. It then updates level status, skip counters and
 * saved time through AppHolder storage, logs statistics, publishes the result in FilterDialog's
 * static fields and dismisses the dialog.
 */
package ads.manager;

import com.jalvono.ftdunlim.R;
import android.view.View;

import com.jalvono.common.advar.data.AdSelfPromoBannerPart;
import com.jalvono.common.coins.RewardManager;
import com.jalvono.common.storage.GameConfig;
import com.jalvono.common.storage.PromoMessage;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.GameFragment;
import com.jalvono.ftdunlim.HomeFragment;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import com.jalvono.ftdunlim.storage.sto.LockFilter;
import com.jalvono.ftdunlim.template.BaseTemplateFragment;
import com.jalvono.ftdunlim.template.FTDLikeMainActivity;
import com.jalvono.ftdunlim.template.GameStateBase;

import ad.manager.AdManager;
import ad.manager.AdStateListener;
import ads.AdFormat;
import store.AppHolder;
import app.dialog2.FilterDialog;
import levels.LevelEntryList;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    /*
        0: target - BannerController, data - URL
        1: target - BannerController, data - AdSelfPromoBannerPart
        2: target - HomeFragment, data - GameConfig
        3: target - HomeFragment, data - URL
        4: target - HomeFragment, data - PromoMessage
        иначе: target - FilterDialog, data - сам диалог
    */
    public final Object target;
    public final Object data;

    /**
     * Nothing is checked here; the types of target and data are enforced only by the casts in
     * onClick.
     */
    public ClickHandler(int mode, Object target, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Errors while opening the URL, including a wrong data type, are swallowed.
                try {
                    ((BannerController) this.target).settings.openUrl((String) this.data);
                } catch (Exception ignored) {}
                break;
            case 1:
            {
                // Self-promotion banner
                BannerController me = (BannerController) this.target;
                AdSelfPromoBannerPart part = (AdSelfPromoBannerPart) this.data;
                AdManager loader = me.loader;
                // A failed report does not stop the reward or the store page, and all three use
                // the placement tag "def_b".
                try {
                    AdStateListener context = loader.activity;
                    AdFormat adFormat = AdFormat.BANNER;
                    String field2 = part.getPackageId();
                    ((FTDLikeMainActivity) context).reportSelfPromo(adFormat, "def_b", field2);
                } catch (Exception e) {}
                RewardManager rewardManager = loader.coinManager;
                String pkgId = part.getPackageId();
                // grantReward is called on every tap, before the store page opens.
                rewardManager.grantReward(part.getReward(), pkgId, null, "def_b");
                me.settings.openMarketPage(part.getStoreId());
                break;
            }
            case 2:
            {
                // More Games Dialog
                BaseTemplateFragment fragment = (HomeFragment) this.target;
                // Defaults to this app's own package. A game config with a non-empty new package
                // id replaces it, so a null config opens the app's own store page.
                String package_id = ((GameApplication) fragment.getData().gameState).idSource.getPackageId();
                GameConfig game_config = (GameConfig) this.data;
                if ((game_config == null) || (game_config.getNewPackageId() == null) || (game_config.getNewPackageId().isEmpty())) {
                } else {
                    package_id = game_config.getNewPackageId();
                }
                try {
                    ((GameApplication) fragment.getData().gameState).secondaryQueue.openMarketPage(package_id);
                } catch (Exception ignored){}
                break;
            }
            case 3:
                try {
                    ((GameApplication) ((GameController) ((HomeFragment) this.target).getData()).gameState).secondaryQueue.openUrl((String) this.data);
                } catch (Exception e) {}
                break;

            case 4:
            {
                // PromoMessage
                BaseTemplateFragment fragment = (HomeFragment) this.target;
                PromoMessage promoMessage = (PromoMessage) this.data;
                try {
                    // A reward of 0 tagged "mm_no" is granted only when the message has a package
                    // id, while the store page is opened either way.
                    if (promoMessage.getPackageId() != null) {
                        fragment.getData().coins
                                .grantReward(0, promoMessage.getPackageId(), null, "mm_no");
                    }
                } catch (Exception ignored) {
                }
                try {
                    ((GameApplication) fragment.getData().gameState).secondaryQueue.openMarketPage(promoMessage.getPackageId());
                } catch (Exception ignored) {
                }
                break;
            }

            default:
            {
                // Диалог откладывания уровня: "позже" или причины отказа
                Boolean valid = Boolean.TRUE;
                FilterDialog dialog = (FilterDialog) this.target;
                Boolean later;
                List reasons;
                // Breaking out of this block jumps to the dismissal check, with later and reasons
                // as set so far.
                done: {
                    // Without a listener nothing is recorded: later and reasons become null and
                    // the dialog is dismissed.
                    if (dialog.listener != null) {
                        int checkedId = dialog.modeGroup.getCheckedRadioButtonId();
                        int laterId = dialog.laterButton.getId();
                        int keptLimitExceeded = 0;
                        // removeLevel starts at 1, so a refusal always removes the level; for
                        // "later" it is replaced by keptLimitExceeded.
                        int removeLevel = 1;
                        boolean isLater;
                        // The choice is "later" exactly when the checked radio button is the later
                        // button.
                        if (checkedId == laterId) {
                            isLater = true;
                        } else {
                            isLater = false;
                        }

                        later = isLater;
                        if (!isLater) {
                            // Each checked option adds its number through addItem, starting from
                            // null. Checking options 2 and 5 calls addItem(dialog, null, 2) and
                            // then addItem(dialog, list, 5). No checked option leaves reasons
                            // null.
                            if (dialog.option1.isChecked()) {
                                reasons = FilterDialog.addItem(dialog, null, 1);
                            } else {
                                reasons = null;
                            }

                            if (dialog.option2.isChecked()) {
                                reasons = FilterDialog.addItem(dialog, reasons, 2);
                            }

                            if (dialog.option3.isChecked()) {
                                reasons = FilterDialog.addItem(dialog, reasons, 3);
                            }

                            if (dialog.option4.isChecked()) {
                                reasons = FilterDialog.addItem(dialog, reasons, 4);
                            }

                            if (dialog.option5.isChecked()) {
                                reasons = FilterDialog.addItem(dialog, reasons, 5);
                            }

                            if (dialog.option6.isChecked()) {
                                reasons = FilterDialog.addItem(dialog, reasons, 6);
                            }

                            if (reasons == null) {
                                valid = Boolean.FALSE;
                            }
                        } else {
                            reasons = null;
                        }

                        MainActivity activity = (MainActivity) dialog.listener;
                        // A refusal goes on only with a non-empty reason list. Otherwise the
                        // choose_reason message is shown and the level is left as it is.
                        checked: {
                            if (!isLater) {
                                if (reasons != null) {
                                    activity.getClass();
                                    if (!reasons.isEmpty()) {
                                        break checked;
                                    }
                                }

                                GameStateBase gameStorage = activity.getApp().gameState;
                                GameStateBase messageSource = activity.getApp().gameState;
                                Integer messageId = R.string.choose_reason;
                                gameStorage.sendMessage(messageSource.stringProvider.getString(messageId));
                                break done;
                            }
                        }

                        // Without a game fragment no level data changes, but a valid choice still
                        // dismisses the dialog.
                        GameFragment fragment = activity.findGameFragment();
                        if (fragment != null) {
                            int levelId = fragment.levelId;
                            try {
                                // The level-end log is written only in tutorial context. The
                                // how-event log is always attempted, with "skip" for later and
                                // "skip_wp" for a refusal, and logging errors are ignored.
                                boolean active = fragment.isTutorialContext();
                                String reason = "skip_wp";
                                if (active) {
                                    String progressReason = isLater ? "skip" : "skip_wp";
                                    fragment.logLevelEnd(fragment.level.getFoundCount(), progressReason);
                                }

                                fragment.logLevelHowEvent(isLater ? "skip" : reason, false);
                            } catch (Exception ignored) {
                            }
                            if (fragment.skipPending) {
                                fragment.skipPending = false;
                            }

                            // While the skip controller runs, the counter is left alone. Otherwise
                            // it drops by one, never below 0, and when the count had reached the
                            // maximum the recovery start time is stamped. With a maximum of 3 and
                            // a count of 3, the stored count becomes 2 and recovery starts.
                            if (!fragment.skipController.isRunning()) {
                                GameController controller = (GameController) fragment.getData();
                                controller.getClass();
                                boolean limitReached = GameController.getSkipsCount() >= controller.getConfig().getMaxSkipsCount();
                                ((GameParamsSTO) AppHolder.gameParams.getSto()).setSkipsCount(Math.max(GameController.getSkipsCount() - 1, 0));
                                if (limitReached) {
                                    ((GameParamsSTO) AppHolder.gameParams.getSto()).setSkipRecoveryStartedOnTimeMsec(System.currentTimeMillis());
                                }

                                ((GameApplication) controller.gameState).saveGameParams();
                            }

                            fragment.updateSkipCounterMenu(fragment.menu);

                            if (isLater) {
                                GameController skipped = (GameController) fragment.getData();
                                int skippedId = fragment.levelId;
                                skipped.getClass();
                                // Status is saved only when markAsSkipped reports a change.
                                if (((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).markAsSkipped(skippedId)) {
                                    ((GameApplication) skipped.gameState).saveLevelsStatus();
                                }

                                fragment.addToLevelSet(1, fragment.levelId);
                                GameController controller = (GameController) fragment.getData();
                                controller.getClass();
                                // Counts the postponed levels that are still playable after
                                // exclusions. If there are more than the kept-after-skip limit,
                                // for example 6 against 5, this level is removed from the current
                                // data too.
                                LevelEntryList playable = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                                        .getLevelIdsForPlayAfterSkipNotEmbedded(true, Boolean.TRUE, LockFilter.ANY);
                                GameController.removeExcludedFrom(playable, null);
                                if (playable.entries.size() > controller.getConfig().getKeptAfterSkipLevelsCount()) {
                                    keptLimitExceeded = 1;
                                }

                                // Elapsed time is saved only for a level with a non-negative timed
                                // limit and a positive whole elapsed value, and it is stored
                                // truncated.
                                if ((fragment.timedLimit >= 0) && ((int) (fragment.timedElapsed) > 0)) {
                                    GameController timed = (GameController) fragment.getData();
                                    int timedId = fragment.levelId;
                                    float passed = (int) (fragment.timedElapsed);
                                    timed.getClass();
                                    ((GameParamsSTO) AppHolder.gameParams.getSto()).setPassedTime(timedId, passed);
                                    ((GameApplication) timed.gameState).saveGameParams();
                                }

                                removeLevel = keptLimitExceeded;
                            } else {
                                // A refusal marks the level as won't-play and saves status only
                                // when that mark changes it.
                                GameController rejected = (GameController) fragment.getData();
                                int rejectedId = fragment.levelId;
                                rejected.getClass();
                                if (((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).markAsWontPlay(rejectedId)) {
                                    ((GameApplication) rejected.gameState).saveLevelsStatus();
                                }
                            }

                            if (removeLevel != 0) {
                                fragment.getData().removeLevel(fragment.levelId);
                            }

                            fragment.setState(8);
                            // 8 is View.GONE, which hides the hint group.
                            fragment.hintGroup.setVisibility(8);

                            try {
                                // The event always has levelId and later, then laterLevelId or
                                // notLaterLevelId. Refusals add the reason count, a set of ids as
                                // strings and a list with a trailing comma, for example "2,5," for
                                // reasons 2 and 5.
                                HashMap stat = new HashMap<>();
                                stat.put("levelId", "" + levelId);
                                stat.put("later", "" + isLater);
                                if (isLater) {
                                    stat.put("laterLevelId", "" + levelId);
                                } else {
                                    stat.put("notLaterLevelId", "" + levelId);
                                    if ((reasons != null) && (!reasons.isEmpty())) {
                                        stat.put("notLaterReasonsCount", "" + reasons.size());
                                        HashSet reasonIds = new HashSet<>();
                                        Iterator iterator = reasons.iterator();
                                        String reasonList = "";
                                        while (iterator.hasNext()) {
                                            Integer reasonId = (Integer) iterator.next();
                                            reasonList = reasonList + reasonId + ",";
                                            reasonIds.add("" + reasonId);
                                        }

                                        stat.put("notLaterReasonId", reasonIds);
                                        stat.put("notLaterReasonsIds", reasonList);
                                    }
                                }

                                activity.sendNestedEvent("stat_user_behaviour", stat, "levelPostponed");
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        later = null;
                        reasons = null;
                    }
                }
                // The outcome is published through FilterDialog's static fields before the dialog,
                // held in data, is dismissed and the game is notified.
                if (valid) {
                    FilterDialog.sReasons = reasons;
                    FilterDialog.sLater = later;
                    ((DialogInterface) this.data).dismiss();
                    GameController game = dialog.game;
                    if (game != null) {
                        game.updatePending(2);
                    }
                }
                break;
            }
        }
    }
}
