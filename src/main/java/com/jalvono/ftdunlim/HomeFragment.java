/*
 * Home screen fragment that refills its views from the game controller and application state
 * whenever it is shown. onActivityCreated and onResume both run the same four refreshers:
 * remaining levels, promo offer and message, review or tell-friends prompt, and the feature
 * checkbox. onResume also resets the dialog counters, reports rewarded apps, patches failed levels
 * and resets daily accesses, each step guarded by its own try block so one failure does not stop
 * the next. onStart bumps a persisted show count and notifies the listener from the second showing
 * on. The promo and prompt refreshers hide their views and drop their listeners before deciding
 * again, so repeated calls leave no stale state.
 */
package com.jalvono.ftdunlim;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog2.AccessDialog;
import app.dialog2.LevelLockedDialog;

import ads.manager.ClickHandler;

import lang.Language;

import prefs.PrefsStore;

import ads.PromoPlacement;

import store.AppHolder;

import strings.StringSource;

import com.jalvono.common.coins.RewardManager;
import com.jalvono.common.storage.GameConfig;
import com.jalvono.common.storage.PromoMessage;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import com.jalvono.ftdunlim.template.BaseTemplateFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HomeFragment extends BaseTemplateFragment<GameController, MainActivity> {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    public final void run() {}

    @Override
    public final int getState() {
        return 345872987;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Passing false leaves attaching to the fragment framework, which adds the returned view
        // to the container itself.
        View fragView = inflater.inflate(R.layout.fragment_home, container, false);
        return fragView;
    }

    @Override
    public final void onActivityCreated(Bundle inState) {
        super.onActivityCreated(inState);

        // The four refreshers share one try, so an exception in one skips those after it; the ad
        // click listener below is still set.
        try{
            updateRemainingLevels();
            showPromoMessage();
            updateReviewPrompts();
            updateFeatureCheckbox();
        } catch (Exception e) {}
        // findViewById returns null when the layout has no such id, hence the check before wiring
        // the listener.
        View adView = getView().findViewById(R.id.ad_view);
        if (adView != null) {
            adView.setOnClickListener(new ActionClickListener(this, 0));
        }
    }

    public final void updateRemainingLevels() {
        int availableLevels = getData().getAvailableLevels(true);
        int wontPlayCount = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getWontPlayCount(true);
        // Counts levels neither finished nor marked won't-play, clamped at zero. For example, 20
        // available, 12 finished and 3 won't-play gives 5.
        int remainingAftp = Math.max(0, availableLevels -
                (((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getFinishedCount(true) + wontPlayCount));
        if (remainingAftp > 0) {
            ((TextView)findView(R.id.text_remaining_aftp))
                    .setText(((GameApplication)getData().gameState).stringProvider.getString(R.string.strDiasporaAftpLevels));
            ((TextView)findView(R.id.count_remaining_aftp)).setText(remainingAftp + "");
            return;
        }

        // Reached only when nothing is left by the first count. If won't-play levels are
        // replayable nothing is subtracted; otherwise the won't-play count is. For example, 20
        // available, 17 finished and 3 won't-play gives 0 above, but 17 here.
        int remainingWontPlay = Math.max(0, availableLevels -
                (getData().isWontPlayReplayable() ? 0 : wontPlayCount));
        if (remainingWontPlay > 0) {
            ((TextView)findView(R.id.text_remaining_aftp))
                    .setText(((GameApplication)getData().gameState).stringProvider.getString(R.string.strDiasporaWontPlayLevels));
            ((TextView)findView(R.id.count_remaining_aftp)).setText(remainingWontPlay + "");
            return;
        }

        ((TextView)findView(R.id.text_remaining_aftp))
                .setText(((GameApplication)getData().gameState).stringProvider.getString(R.string.strDiasporaNoLevelsRemaining));
        ((TextView)findView(R.id.count_remaining_aftp)).setText("");
    }

    public final void updateReviewPrompts() {
        try {
            View reviewView = findView(R.id.btn_review);
            ImageView reviewBtn = (ImageView) findView(R.id.btn_review_play);

            View tellView = findView(R.id.btn_tell_friends);
            ImageView tellBtn = (ImageView) findView(R.id.btn_tell_friends_btn);

            // Both prompts are hidden and unwired first, so one that no longer qualifies
            // disappears on refresh.
            reviewView.setVisibility(View.INVISIBLE);
            reviewBtn.setOnClickListener(null);
            tellView.setVisibility(View.INVISIBLE);
            tellBtn.setOnClickListener(null);

            int playedCount = getData().getPlayedCount(false);
            int reviewLevelThreshold = getData().getGameData().getGameFeatureReviewOnHomeScreenPlayedLevelsThreshold();
            int tellFriendsLevelThreshold = getData().getGameData().getGameFeatureTellOnHomeScreenPlayedLevelsThreshold();
            // Each prompt needs its ad permission and strictly more played levels than its
            // threshold; a threshold of 5 needs 6 played.
            boolean reviewVisible = getData().isAdAllowed(4) && playedCount > reviewLevelThreshold;
            boolean tellFriendsVisible = getData().isAdAllowed(5) && playedCount > tellFriendsLevelThreshold;

            // When both qualify, a coin flip seeded with the current time shows exactly one of
            // them.
            if (reviewVisible && tellFriendsVisible) {
                Random rnd = new Random(System.currentTimeMillis());
                reviewVisible = rnd.nextBoolean();
                tellFriendsVisible = !reviewVisible;
            }

            if (reviewVisible) {
                reviewView.setVisibility(View.VISIBLE);
                // The review button gets action code 1, beside code 2 for tell-friends and code 0
                // for the ad view.
                reviewBtn.setOnClickListener(new ActionClickListener(this, 1));
            }

            if (tellFriendsVisible) {
                tellView.setVisibility(View.VISIBLE);
                tellBtn.setOnClickListener(new ActionClickListener(this, 2));
            }
        } catch (Exception e) {}
    }

    public final void showPromoMessage() {
        ImageView offerIcon = (ImageView) findView(R.id.icon_promo_offer);
        TextView offerTitle = (TextView) findView(R.id.text_promo_offer);
        TextView promoMessage = (TextView) findView(R.id.text_promo_message);

        // Everything starts hidden and unwired, so only what qualifies below becomes visible.
        offerIcon.setVisibility(View.INVISIBLE);
        offerTitle.setVisibility(View.INVISIBLE);
        promoMessage.setVisibility(View.INVISIBLE);
        offerIcon.setOnClickListener(null);
        promoMessage.setOnClickListener(null);

        // Holds the same activeGameConfig field that is read again just below.
        GameConfig menuConfig = ((GameApplication) getData().gameState).activeGameConfig;
        GameApplication app = (GameApplication) getData().gameState;
        GameConfig gameConfig = app.gameConfig;
        GameConfig activeGameConfig = app.activeGameConfig;
        // The offer shows when the active config is newer than the base config in either version.
        // For example, server versions 3 and 4 qualify even with equal game versions. The base
        // config must be non-null whenever the active one is.
        if (activeGameConfig != null && ((gameConfig.getServerVersion() < activeGameConfig.getServerVersion())
                || (gameConfig.getGameVersion() < activeGameConfig.getGameVersion()))) {
            if (getData().isAdAllowed(3)) {
                offerIcon.setVisibility(View.VISIBLE);
                offerTitle.setVisibility(View.VISIBLE);
                offerIcon.setOnClickListener(new ClickHandler(2, this, menuConfig));
            }
        }

        // The message is skipped when there is no active config or when the main-menu notice
        // placement is to be skipped.
        if (menuConfig != null && !getData().shouldSkipAd(PromoPlacement.MAIN_MENU_NOTICE, null)) {
            PromoMessage msg = null;
            StringSource app2 = ((GameApplication) getData().gameState).stringProvider;
            Language lang = app2.resolveLanguage((HashMap<String, String>) ((GameApplication) app2.gameState).settingsSync.fallbackLanguages);
            GameController state = getData();
            List<PromoMessage> promoMessages = menuConfig.getPromoMessages();

            // pick one message at random, weighted by each message's weight for the language
            if (promoMessages != null) {
                int totalWeight = 0;
                for (PromoMessage candidate : promoMessages) {
                    totalWeight += state.getPromoWeight(candidate, lang);
                }
                if (totalWeight > 0) {
                    // nextInt() % totalWeight lies between -(total-1) and total-1, and abs maps it
                    // into 0 to total-1. With weights 2, 3 and 5, the total is 10; a target of 6
                    // passes the cumulative sums 2 and 5 and stops at 10, so the third message
                    // wins.
                    int target = Math.abs(state.random.nextInt() % totalWeight);
                    int cumulativeWeight = 0;
                    for (PromoMessage candidate : promoMessages) {
                        cumulativeWeight += state.getPromoWeight(candidate, lang);
                        if (target < cumulativeWeight) {
                            msg = candidate;
                            break;
                        }
                    }
                }
            }

            if (msg != null) {
                promoMessage.setVisibility(View.VISIBLE);

                // A null color keeps the current text color; an unparseable one falls back to
                // opaque black.
                String fontColor = msg.getColor();
                if (fontColor != null) {
                    try {
                        promoMessage.setTextColor(Color.parseColor(fontColor));
                    } catch (Exception e) {
                        try {
                            promoMessage.setTextColor(0xff000000);
                        } catch (Exception ex) {}
                    }
                }

                Map<String, String> textRes = msg.getText();
                if (textRes != null) {
                    try {
                        // localize turns the language-keyed map into one string; if it throws, the
                        // view keeps its previous text.
                        String txt = ((GameApplication) getData().gameState).stringProvider.localize(textRes);
                        promoMessage.setText(txt);
                    } catch (Exception e) {}
                }

                // A message with a link gets handler code 3 carrying the link; any other gets code
                // 4 carrying the message itself.
                String targetApp = msg.getLink();
                if (targetApp != null) {
                    promoMessage.setOnClickListener(new ClickHandler(3, this, targetApp));
                } else {
                    promoMessage.setOnClickListener(new ClickHandler(4, this, msg));
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The dialog open and close counters restart every time the home screen resumes.
        LevelLockedDialog.openCount = 0;
        LevelLockedDialog.closeCount = 0;
        AccessDialog.openCount = 0;
        AccessDialog.closeCount = 0;
        try {
            updateRemainingLevels();
            showPromoMessage();
            updateReviewPrompts();
            updateFeatureCheckbox();

            // A missing reward manager is thrown into the shared catch, which skips only the
            // report because the refreshers already ran.
            RewardManager reporter = getData().coins;
            if (reporter == null) {
                throw new Exception();
            }

            reporter.reportRewardedApps();
        } catch (Exception ex) {}

        // Each patch step and the daily reset sit in separate try blocks, so one failing does not
        // skip the rest.
        try{
            getData().patchFailedLevels();
        } catch (Exception e) {}

        try{
            getData().patchFailedLevelsSecond();
        } catch (Exception e) {}

        try {
            getData().resetRvAccessesIfNewDay();
        } catch (Exception e) {}

    }

    @Override
    public final void onStart() {
        super.onStart();

        PrefsStore counterStore = ((GameApplication)getData().gameState).prefProvider;

        // count how many times the home screen was shown
        String keyHomeScreenShownCount = "k_p_u_int_".concat("hs_shown_count");
        PrefsStore prefsStore = counterStore;
        // Reads the prior count, 0 the first time, and stores it plus one; putInt takes the value
        // before the key.
        int homeScreenShownCount = prefsStore.preferences.getInt(keyHomeScreenShownCount, 0);
        prefsStore.putInt(homeScreenShownCount + 1, keyHomeScreenShownCount);

        // The check uses the count read before incrementing, so code 27 is sent only from the
        // second showing on.
        if (listener != null && homeScreenShownCount > 0) {
            listener.onResult(27, null);
        }
    }

    public final void updateFeatureCheckbox() {
        try {
            CheckBox feature = (CheckBox)getView().findViewById(R.id.checkbox_advanced);
            if (feature == null) return;

            String key = null;

            int playedCount = getData().getPlayedCount(false);
            // Needs at least two played levels. When both prefs are disabled, the f_d_a key is
            // checked first and wins over the t key.
            if (playedCount > 1) {
                if (getData().isPrefDisabled("k_p_u_f_d_a_f_o_h_s_i_t")) {
                    key = "k_p_u_f_d_a_f_o_h_s_i_t";
                } else if (getData().isPrefDisabled("k_p_u_t_f_o_h_s_i_t")) {
                    key = "k_p_u_t_f_o_h_s_i_t";
                }
            }

            boolean isSet = false, isSet2 = false;
            if (key == null) { feature.setVisibility(View.INVISIBLE); }
            else {
                feature.setVisibility(View.VISIBLE);
                if ("k_p_u_t_f_o_h_s_i_t".equals(key)) {
                    // For the t key the box is checked unless timed mode is 1, and isSet stays
                    // false, so the inactive color applies.
                    isSet2 = getData().getTimedMode() != 1;
                    feature.setText(R.string.strIllusionMark2);
                } else if ("k_p_u_f_d_a_f_o_h_s_i_t".equals(key)) {
                    // For the f_d_a key the box is checked when appearing mode is 3, and isSet
                    // selects the active color.
                    isSet2 = getData().getAppearingMode() == 3;
                    feature.setText(R.string.strIllusionMark1);
                    isSet = true;
                }

                int textColorLinkId = isSet ? R.color.illusion_text_active : R.color.illusion_text_inactive;
                // The themed getColor overload needs API 23; if it throws, the older one-argument
                // overload is tried.
                try {
                    feature.setTextColor(getResources().getColor(textColorLinkId, getActivity().getTheme()));
                } catch (Exception e) {
                    try {
                        feature.setTextColor(getResources().getColor(textColorLinkId));
                    } catch (Exception ex) {}
                }

                feature.setChecked(isSet2);
                // The listener receives the key and the checked state just shown.
                feature.setOnClickListener(new SettingClickListener(this, key, isSet2));
            }
        } catch (Exception ex) {}
    }
}
