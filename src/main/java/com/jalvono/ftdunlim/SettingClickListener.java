/*
 * Handles a settings click: it marks the key true in the fragment's game controller, applies extra
 * effects for two keys when fromUser is false, and then sends result code 15 to the fragment's
 * listener if one is set.
 */
package com.jalvono.ftdunlim;

import android.view.View;

import com.jalvono.ftdunlim.template.ResultHandler;

import levels.LevelsCountTracker;
import prefs.PrefsStore;

public final class SettingClickListener implements View.OnClickListener {
    public final HomeFragment owner;
    public final String key;
    public final boolean fromUser;

    public SettingClickListener(HomeFragment owner, String key, boolean fromUser) {
        this.owner = owner;
        this.key = key;
        this.fromUser = fromUser;
    }

    @Override
    public final void onClick(View view) {
        String id;
        HomeFragment fragment;
        ((GameController) (fragment = owner).getData()).setPrefTrue(id = key);
        // Only non-user clicks get the extra effects: one key sets the timed mode preference to
        // "20", and the other sets appearing mode 3.
        if (!fromUser) {
            if ("k_p_u_t_f_o_h_s_i_t".equals(id)) {
                PrefsStore preferences = (PrefsStore) ((LevelsCountTracker) fragment.getData().container).editPreferences();
                preferences.putString("key_pref_setting_timed_mode", "20");
                preferences.apply();
            } else if ("k_p_u_f_d_a_f_o_h_s_i_t".equals(id)) {
                fragment.getData().setAppearingMode(3);
            }
        }
        // The result code is sent for every key once the preference has been written.
        ResultHandler activityHost = fragment.listener;
        if (activityHost != null) {
            activityHost.onResult(15, null);
        }
    }
}
