package com.jalvono.ftdunlim;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.jalvono.ftdunlim.template.AdTemplate;
import com.jalvono.ftdunlim.template.GameStateBase;
import app.dialog2.AccessDialog;
import app.dialog2.DialogHost;
import app.dialog2.FilterDialog;
import app.dialog2.PrivacyPolicyDialog;
import org.greenrobot.eventbus.EventBus;
import prefs.PrefsStore;

/**
 * One listener serves several dialogs. actionId picks the branch and fixes which Fragment subclass
 * the cast expects, and a mismatch throws ClassCastException.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int actionId;
    public final Fragment fragment;

    public DialogClickHandler(Fragment _fragment, int _action_id) {
        this.actionId = _action_id;
        this.fragment = _fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.actionId) {
            case 0:
                SettingsFragment fragment = (SettingsFragment) this.fragment;
                try {
                    GameController state = (GameController) fragment.getData();
                    // Read before resetProgress, so the posted ResultHolder reports the count from
                    // before the reset.
                    int played_2 = GameController.getPlayedCount(true);
                    state = (GameController) fragment.getData();
                    GameController.getPlayedCount(false);
                    GameApplication app;

                    // A failed sync is ignored so that the reset still runs.
                    try {
                        app = (GameApplication) ((GameController) fragment.getData()).gameState;
                        app.sessionStats.buildFunnelEvents(false, fragment.fromGamePlay);
                    }
                    catch (Exception ignored) {}

                    state = (GameController) fragment.getData();
                    state.resetProgress();
                    app = (GameApplication) ((GameController) fragment.getData()).gameState;
                    app.sessionStats.endSession();
                    EventBus dispatcher = EventBus.getDefault();
                    ResultHolder active_item = new ResultHolder();
                    active_item.value = played_2;
                    dispatcher.post(active_item);
                }
                catch (Exception ignored) {}
                return;
            case 2:
                AccessDialog fragment2 = (AccessDialog) this.fragment;
                fragment2.dismiss();
                // Read after dismiss; when it is null, dismissing is the only effect.
                DialogHost listener = fragment2.listener;
                if (listener != null) {
                    // The listener must be a MainActivity, or the cast throws.
                    MainActivity activity = (MainActivity) listener;
                    activity.onBackNavigation();
                    activity.sendSimpleEvent("stat_user_behaviour", "getAccessDialogDecision", "decision", "exit");
                }
                return;
            case 3:
                FilterDialog fragment3 = (FilterDialog) this.fragment;
                fragment3.dismiss();
                AdTemplate template = fragment3.game;
                if (template != null) {
                    template.updatePending(2);
                }
                return;
            default:
                // Every actionId other than 0, 2 and 3 lands here, so that fragment must be a
                // PrivacyPolicyDialog.
                PrivacyPolicyDialog fragment4 = (PrivacyPolicyDialog) this.fragment;
                fragment4.dismiss();
                DialogHost listener2 = fragment4.callback;
                if (listener2 != null) {
                    boolean byPlay = fragment4.settings.byPlayButton;
                    MainActivity act3 = (MainActivity) listener2;
                    PrefsStore prefs = (PrefsStore) act3.getApp().gameState.prefProvider;
                    // Both flags are applied before any navigation or permission request below.
                    prefs.putBoolean("wcom_shown", true);
                    prefs.apply();
                    prefs = (PrefsStore) act3.getApp().gameState.prefProvider;
                    prefs.putBoolean("i_u_o_n_p_i_a", true);
                    prefs.apply();
                    // Navigates home only when the settings mark the dialog as opened by play.
                    if (byPlay) {
                        act3.showFragmentById(R.id.nav_play, true);
                    }

                    GameStateBase gs = act3.getApp().gameState;
                    // Hard-coded resource id, so it must stay in step with the generated R values.
                    Integer iu_prefs_permission_notifications = R.string.notification_permission_explanation;
                    act3.requestNotificationPermission(gs.getString(iu_prefs_permission_notifications));

                    // logging results of non-personal info usage
                    try {
                        // Reads 0 when no decision was ever stored.
                        int decision_result = (int)((PrefsStore) act3.getApp().gameState.prefProvider).preferences.getInt("u_o_n_p_i_r_c", 0);
                        act3.sendSimpleEvent("stat_user_behaviour", "usageNonPersonalInfo", "accept", "" + decision_result);
                    } catch (Exception ignored) { }
                    act3.sendPrivacyVisitStat("emul");
                    act3.sendFunnelEvent(AppConstants.CONSENT_FUNNEL, "acc", "byPlay", "" + byPlay);
                }
        }
    }
}
