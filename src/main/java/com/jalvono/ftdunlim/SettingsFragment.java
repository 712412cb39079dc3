/*
 * Presents the game's settings as a preference screen stored in one named shared-preferences file,
 * and links four of its switches to purchasable features. featureIdForKey turns a switch key into
 * a feature id; isFeaturePurchased, isFeatureSuspended and setFeatureSuspended pass that id
 * through ChoiceMapper.map and read or write the matching flags in the stored game params. Tapping
 * a feature switch either sends a buy request to the hosting activity or flips the feature's
 * suspended flag, and onSharedPreferenceChanged and onResume repaint the switches from those
 * flags. run refreshes the category title, price suffixes and visibility, and is called from
 * onActivityCreated and again on every onResume. An instance opened from gameplay publishes itself
 * in MainActivity.sharedFragmentHelper and clears it in onDestroyView.
 */
package com.jalvono.ftdunlim;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import ads.privacy.StorageInfo;

import purchases.AdSettings;

import store.AppHolder;

import ads.manager.AdManager;

import app.dialog.EmptyDialogClickListener;

import prefs.PrefsStore;

import locale.LocaleProvider;

import strings.StringSource;

import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.template.BaseGameFragment;
import com.jalvono.ftdunlim.template.Filter;
import com.jalvono.ftdunlim.template.GameStateBase;

import lang.Language;

import billing.ProductPrice;

import enums.ChoiceMapper;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * The fragment listens to its own preference file between onCreateView and onDestroyView, so every
 * write to that file reaches onSharedPreferenceChanged while the view exists.
 */
public class SettingsFragment extends BaseGameFragment<GameController> implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Read from the isFromGamePlay argument in onCreate. When true, the fragment sets the shared
     * helper, posts EmptyMarker on each resume, and on a language change removes itself and
     * recreates the activity.
     */
    public boolean fromGamePlay;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; options
     * arrive through the arguments bundle instead.
     */
    public SettingsFragment() {
    }

    /**
     * Maps the four feature switch keys to ids 1 to 4. Any other key, including null, gives 0, and
     * every feature method returns early on 0. Later switches apply to ChoiceMapper.map of the id,
     * not to the raw id.
     */
    public static int featureIdForKey(String key) {
        if ("key_pref_setting_unlim_hint".equals(key)) return 2;
        if ("key_pref_setting_unlim_skip".equals(key)) return 3;
        if ("key_pref_setting_off_interstitial".equals(key)) return 4;
        if ("key_pref_setting_all_features".equals(key)) return 1;
        return 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments fromGamePlay stays false, and getBoolean also gives false when the key
        // is absent.
        if (getArguments() != null) {
            fromGamePlay = getArguments().getBoolean("isFromGamePlay");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onCreatePreferences has already named the file by this point, so the listener watches
        // the same store the screen edits. onDestroyView must undo this registration.
        SharedPreferences sharedPrefs = getPreferenceManager().getSharedPreferences();
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onCreateView, so no change callback arrives once the view is
        // gone.
        SharedPreferences sharedPrefs = getPreferenceManager().getSharedPreferences();
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);

        // Only an instance opened from gameplay set the shared helper in onActivityCreated, so
        // only that instance clears it.
        if (fromGamePlay) {
            MainActivity.sharedFragmentHelper = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // All the refreshes share one try, so a failure skips the remaining refreshes but not run
        // or the post below. The appearing-mode summary has its own inner try, so its failure does
        // not skip the switch refreshes.
        try {
            updateListSummary("key_pref_setting_language");
            updateListSummary("key_pref_setting_timed_mode");
            try {
                updateListSummary("key_pref_setting_found_diff_appearing_mode");
            } catch (Exception ignore) {
            }

            // Each id passed here equals what featureIdForKey returns for the same key.
            refreshSwitch(1, "key_pref_setting_all_features");
            refreshSwitch(2, "key_pref_setting_unlim_hint");
            refreshSwitch(3, "key_pref_setting_unlim_skip");
            refreshSwitch(4, "key_pref_setting_off_interstitial");

            // Empty on and off texts leave only the switch itself, with no state label.
            clearSwitchTexts("key_pref_setting_sounds_enable");
            clearSwitchTexts("key_pref_setting_all_features");
            clearSwitchTexts("key_pref_setting_off_interstitial");
            clearSwitchTexts("key_pref_setting_unlim_skip");
            clearSwitchTexts("key_pref_setting_unlim_hint");
            clearSwitchTexts("key_pref_setting_better_picture_quality");
            clearSwitchTexts("key_pref_setting_beautiful_pictures_at_first");

        } catch (Exception ignore) {
        }


        try {
            // Calling run again here makes titles, prices and visibility follow the purchase state
            // at every resume, not only at creation.
            run();
        } catch (Exception ignore) {

        }

        if (fromGamePlay) {
            // Only the instance opened from gameplay announces its resume on the default bus.
            EventBus.getDefault().post(new EmptyMarker());
        }
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The manager is needed to set the file name and inflate, and the message gives the
        // precondition: this must run after super.onCreate.
        PreferenceManager preferenceManager = getPreferenceManager();

        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }

        // The settings are the ones the game reads from its settings store. A non-null rootKey
        // must name a nested PreferenceScreen, otherwise IllegalArgumentException is thrown.
        preferenceManager.setSharedPreferencesName("Pref_Provider_Settings_Pref_Name");
        // The name is set before inflating, so the inflated preferences read and write that file.
        PreferenceScreen preferenceScreen = preferenceManager.inflateFromResource(requireContext(), R.xml.settings_preferences, null);
        Preference root = preferenceScreen;
        if (rootKey != null) {
            root = preferenceScreen.findPreference(rootKey);
            if (!(root instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key " + rootKey
                        + " is not a PreferenceScreen");
            }
        }

        // Example: with a null rootKey the whole screen is shown; with the key of a nested screen
        // only that subtree is shown.
        setPreferenceScreen((PreferenceScreen) root);
    }

    /**
     * Always returns true, so every click counts as handled. A SwitchPreference has already
     * toggled itself and saved the new value before this runs, so each feature branch below either
     * corrects it with setChecked or relies on onSharedPreferenceChanged to re-derive it.
     */
    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        String prefKey = preference.getKey();
        if (preference instanceof SwitchPreference) {
            int featureId = featureIdForKey(prefKey);
            // Switches without a feature id, such as sounds or picture options, are consumed here
            // and skip every later check, including the reset, consent and mode checks.
            if (featureId == 0) {
                return true;
            }

            SwitchPreference sp = (SwitchPreference) preference;
            // An unpurchased feature turns the tap into a buy request. No setChecked follows; the
            // toggle's own change callback runs updateSwitchState, which turns the switch back
            // off.
            if (!isFeaturePurchased(featureId)) {
                try {
                    // If the activity is not a Filter, or is null, the exception is caught below
                    // and no request is sent.
                    Filter activity = (Filter) getActivity();
                    String sku;
                    // The SKU is chosen from the mapped id; an unmatched value leaves it null, and
                    // the request is still sent with a null type.
                    switch (ChoiceMapper.map(featureId)) {
                        case 0:
                            sku = "all_features";
                            break;
                        case 1:
                            sku = "unlim_hint";
                            break;
                        case 2:
                            sku = "unlim_skip";
                            break;
                        case 3:
                            sku = "ads_off";
                            break;
                        default:
                            sku = null;
                            break;
                    }
                    AdSettings eventRequestBuy = new AdSettings();
                    eventRequestBuy.setType(sku);
                    activity.accept(eventRequestBuy);
                } catch (Exception ignore) {
                }
            } else {
                // For a purchased feature the tap flips suspension. A suspended feature is always
                // resumed, while suspending needs permission from the game data and, for mapped
                // case 3, also needs isNboPurchased to be false.
                boolean suspended = isFeatureSuspended(featureId);

                if (suspended) {
                    setFeatureSuspended(featureId, false);
                } else {
                    try {
                        if (((GameController) getData()).getGameData().isPurchasedFeaturesSuspendable()) {
                            boolean suspendable = false;

                            // Mapped cases 1 and 2 can always be suspended; mapped case 0 and any
                            // unmatched value never can.
                            switch (ChoiceMapper.map(featureId)) {
                                case 1:
                                case 2:
                                    suspendable = true;
                                    break;
                                case 3:
                                    try {
                                        // If this check throws, suspendable stays false and the
                                        // feature is not suspended.
                                        suspendable = !((GameController) getData()).isNboPurchased();
                                    } catch (Exception ignore) {
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (suspendable) {
                                setFeatureSuspended(featureId, true);
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }

                // The switch shows on whenever the feature is not suspended. For example, if a
                // suspend is refused, the flag stays false and the switch turns back on.
                sp.setChecked(!isFeatureSuspended(featureId));
            }

        } else if ("key_pref_setting_reset".equalsIgnoreCase(prefKey)) {
            try {
                FragmentActivity act = getActivity();
                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(act);

                AlertDialog alertDialog =
                        alertDialogBuilder
                                .setTitle(((GameApplication) (((GameController) getData()).gameState))
                                        .stringProvider.getString(R.string.reset_progress_title))
                                .setMessage(((GameApplication) (((GameController) getData()).gameState))
                                        .stringProvider.getString(R.string.reset_progress_message))
                                .setNegativeButton(((GameApplication) (((GameController) getData()).gameState))
                                        .stringProvider.getString(R.string.dialog_no), new EmptyDialogClickListener(1))
                                .setPositiveButton(((GameApplication) (((GameController) getData()).gameState))
                                        .stringProvider.getString(R.string.dialog_yes), new DialogClickHandler(this, 0))
                                .show();
                // Touching outside does not close the dialog; a back-button cancel goes to
                // DialogCancelHandler.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setOnCancelListener(new DialogCancelHandler());

            } catch (Exception ignore) {
            }
        }

        // This is a separate if rather than part of the chain above. It attaches the current
        // activity to the ad manager's consent flow before passing the flow on with two flags;
        // without an ad manager the tap does nothing.
        if ("key_pref_setting_consent".equalsIgnoreCase(prefKey)) {
            try {
                GameApplication tracker = (GameApplication) ((GameController) getData()).gameState;
                FragmentActivity activity = getActivity();
                AdManager adManager = (AdManager) tracker.consentManager.adManager;
                if (adManager != null) {
                    StorageInfo consentFlow = adManager.getConsentFlow();
                    consentFlow.activity = activity;
                    com.velvovik.internal.services.h_2.d.k(consentFlow, true, false);
                }

            } catch (Exception ignore) {
            }
        }

        // Tapping the timed-mode list writes the named flag true only while it reads as disabled;
        // later taps leave it alone.
        try {
            if ("key_pref_setting_timed_mode".equalsIgnoreCase(prefKey)) {
                if (((GameController) getData()).isPrefDisabled("k_p_u_t_f_o_h_s_i_t")) {
                    ((GameController) getData()).setPrefTrue("k_p_u_t_f_o_h_s_i_t");
                }
            }
        } catch (Exception ignore) {
        }

        try {
            // Same one-way flag write as the timed-mode case, here for the appearing-mode list and
            // its own flag.
            if ("key_pref_setting_found_diff_appearing_mode".equalsIgnoreCase(prefKey)) {
                if (((GameController) getData()).isPrefDisabled("k_p_u_f_d_a_f_o_h_s_i_t")) {
                    ((GameController) getData()).setPrefTrue("k_p_u_f_d_a_f_o_h_s_i_t");
                }
            }
        } catch (Exception ignore) {
        }
        // Reached for every non-feature preference, whether or not a branch above matched.
        return true;
    }

    /**
     * Example: when suspension is supported, a purchased but suspended feature shows off; without
     * support only purchase counts, so the same feature shows on. An exception leaves the switch
     * as it was.
     */
    public final void updateSwitchState(SwitchPreference sp, int featureId) {
        if (featureId == 0) {
            return;
        }

        try {
            if (((GameController) getData()).getGameData().isPurchasedFeaturesSuspendable()) {
                boolean checked = isFeaturePurchased(featureId) && !isFeatureSuspended(featureId);
                sp.setChecked(checked);
            } else {
                sp.setChecked(isFeaturePurchased(featureId));
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * For the consent key, hide=true always hides it, while hide=false defers to the consent
     * status. For other keys the argument is used as given. Visibility is set only when it
     * differs, and a missing key is ignored.
     */
    public final void setPreferenceHidden(String prefKey, boolean hide) {
        try {
            if ("key_pref_setting_consent".equals(prefKey)) {
                if (!hide) {
                    // The consent entry stays visible only for consent statuses 3 and 4
                    int consentState = ((GameApplication) (((GameController) getData()).gameState)).consentManager.getConsentStatus();
                    hide = consentState == 3 || consentState == 4;
                    hide = !hide;
                } else {
                    hide = true;
                }
            }

            if (hide) {
                Preference p = findPreference(prefKey);
                if (p != null && p.isVisible()) p.setVisible(false);
            } else {
                Preference p = findPreference(prefKey);
                if (p != null && !p.isVisible()) p.setVisible(true);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * A missing or non-switch preference is ignored; otherwise updateSwitchState sets the checked
     * state.
     */
    public final void refreshSwitch(int featureId, String prefKey) {
        Preference p = findPreference(prefKey);

        if (p != null) {
            if (p instanceof SwitchPreference) {
                updateSwitchState((SwitchPreference) p, featureId);
            }
        }
    }

    // Shows the selected entry as the summary
    public final void updateListSummary(String prefKey) {
        // getEntry gives null when the stored value matches no entry, which clears the summary.
        Preference p = findPreference(prefKey);

        if (p != null) {
            if (p instanceof ListPreference) {
                ListPreference lp = (ListPreference) p;
                lp.setSummary(lp.getEntry());
            }
        }
    }

    /**
     * Strips every suffix first, because appendPriceToTitle skips titles that already contain '('.
     * Example: after a purchase, "Hints (X)" becomes "Hints" and then "Hints ($0.00)".
     */
    public final void refreshPriceTitles(boolean purchased) {
        try {
            stripPriceFromTitle("key_pref_setting_all_features");
            stripPriceFromTitle("key_pref_setting_unlim_hint");
            stripPriceFromTitle("key_pref_setting_unlim_skip");
            stripPriceFromTitle("key_pref_setting_off_interstitial");
            appendPriceToTitle("key_pref_setting_all_features",
                    "all_features", purchased);
            appendPriceToTitle("key_pref_setting_unlim_hint",
                    "unlim_hint", purchased);
            appendPriceToTitle("key_pref_setting_unlim_skip",
                    "unlim_skip", purchased);
            appendPriceToTitle("key_pref_setting_off_interstitial",
                    "ads_off", purchased);
        } catch (Exception ignore) {
        }
    }

    /**
     * Each key is looked up separately, so an absent or non-switch preference is skipped without
     * affecting the others.
     */
    public final void clearSwitchTexts(String prefKey) {
        try {
            Preference p = findPreference(prefKey);
            if (p != null) {
                if (p instanceof SwitchPreference) {
                    ((SwitchPreference) p).setSwitchTextOff("");
                    ((SwitchPreference) p).setSwitchTextOn("");
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * When purchased the suffix is the literal $0.00. Otherwise the price comes from the
     * controller's skuDetails map for the SKU, and a missing entry leaves the title unchanged.
     */
    public final void appendPriceToTitle(String prefKey, String sku, boolean purchased) {
        try {
            Preference p = findPreference(prefKey);
            if (p != null) {
                String title = p.getTitle().toString();
                // Any '(' anywhere in the title blocks the append, which also prevents a second
                // suffix.
                if (!title.contains("(")) {
                    String priceStr = null;
                    if (purchased) {
                        priceStr = "$0.00";
                    } else {
                        ProductPrice priceInfo = (ProductPrice) ((GameController) getData()).skuDetails.get(sku);
                        if (priceInfo != null) {
                            priceStr = priceInfo.getPrice();
                        }
                    }

                    if (priceStr != null) {
                        title = title + " (" + priceStr + ")";
                        if (!TextUtils.equals(title, p.getTitle())) {
                            p.setTitle(title);
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Cuts at the first " (", so "Skip (0.99)" becomes "Skip". A title with '(' but no space
     * before it stays whole, and appendPriceToTitle then refuses to add a price to it.
     */
    public final void stripPriceFromTitle(String prefKey) {
        try {
            Preference p = findPreference(prefKey);
            if (p != null) {
                String title = p.getTitle().toString();
                if (title.contains(" (")) {
                    String newTitle = title.substring(0, title.indexOf(" ("));
                    if (!TextUtils.equals(newTitle, p.getTitle())) {
                        p.setTitle(newTitle);
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Runs for every key written to this file, including a switch's own toggle. Feature switches
     * are re-derived from purchase and suspension state, not from the stored boolean, and a null
     * key is ignored.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String prefKey) {
        if (prefKey != null) {
            Preference p = findPreference(prefKey);

            if (p != null) {
                if (p instanceof SwitchPreference) {
                    int featureId = featureIdForKey(prefKey);
                    if (featureId != 0) {
                        updateSwitchState((SwitchPreference) p, featureId);
                    }
                }
            }

            try {
                if ("key_pref_setting_language".equals(prefKey)) {
                    // The static language is cleared and then set from the string provider's
                    // current language, and applyLocale pushes that locale into both the
                    // activity's and the application's resources.
                    StringSource.currentLanguage = null;
                    Language currentLanguage =
                            (((GameApplication) ((GameController) getData()).gameState))
                                    .stringProvider.getCurrentLanguage();
                    StringSource.currentLanguage = currentLanguage;
                    applyLocale(currentLanguage, getActivity());
                    // An instance opened from gameplay removes itself and recreates the activity
                    // so its views are rebuilt in the new locale. The bus message is posted in
                    // both cases, unless an earlier step throws.
                    if (fromGamePlay) {
                        try {
                            FragmentManager fm = (getActivity()).getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.remove(this);
                            ft.commit();
                        } catch (Exception ignore) {
                        }

                        getActivity().recreate();
                    }
                    EventBus.getDefault().post(new LanguageChangedMessage());
                }
            } catch (Exception ignore) {
            }

            // Changing the timed mode refreshes its summary, then resets timed level progress
            // through the controller; a failed reset does not undo the summary.
            if ("key_pref_setting_timed_mode".equals(prefKey)) {
                updateListSummary("key_pref_setting_timed_mode");
                try {
                    ((GameController) getData()).resetTimedLevelProgress();
                } catch (Exception ignore) {
                }
            }

            try {
                if ("key_pref_setting_found_diff_appearing_mode".equals(prefKey)) {
                    updateListSummary("key_pref_setting_found_diff_appearing_mode");
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * isNboPurchased sets the category title, whether prices read $0.00, and whether the consent,
     * all-features and ads-off entries are hidden. Example: when it is true, those three entries
     * are hidden and every feature title ends in ($0.00).
     */
    @Override
    public final void run() {
        try {
            boolean allFeaturesBought = ((GameController) getData()).isNboPurchased();

            try {
                Preference category =
                        findPreference("key_pref_settings_category_purchasable_features");
                if (category != null) {
                    String title =
                            category.getContext()
                                    .getString(allFeaturesBought ? R.string.category_purchased_features
                                            : R.string.category_purchasable_features);
                    if (!TextUtils.equals(title, category.getTitle())) {
                        category.setTitle(title);
                    }
                }
            } catch (Exception ignore) {
            }

            refreshPriceTitles(allFeaturesBought);
            setPreferenceHidden("key_pref_setting_consent", allFeaturesBought);
            setPreferenceHidden("key_pref_setting_all_features", allFeaturesBought);
            setPreferenceHidden("key_pref_setting_off_interstitial", allFeaturesBought);
        } catch (Exception ignore) {
        }
    }

    @Override
    public final int getState() {
        return R.id.action_purchaseFragment;
    }

    /**
     * Does the first refresh, publishes an instance opened from gameplay, then enables the
     * controller's auto-refresh. The named flag is written true only when it reads false; if the
     * read throws it counts as false and the write is tried.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        run();
        if (fromGamePlay) {
            MainActivity.sharedFragmentHelper = this;
        }

        try {
            GameStateBase tracker = ((GameController) getData()).gameState;
            boolean shown = false;

            try {
                // A missing key or a failed read leaves shown false, so the flag gets written
                // below.
                shown = ((PrefsStore) ((GameApplication) tracker).prefProvider).preferences.getBoolean("k_p_u_i_u_w_i_s", false);
            } catch (Exception ignore) {
            }

            if (!shown) {
                try {
                    PrefsStore prefsStore = (PrefsStore) ((GameApplication) tracker).prefProvider;
                    prefsStore.putBoolean("k_p_u_i_u_w_i_s", true);
                    prefsStore.commit();
                } catch (Exception ignore) {
                }
            }
            ((GameController) getData()).setAutoRefreshEnabled(true);
        } catch (Exception ignore) {
        }
    }

    /**
     * Mapped case 0 depends only on isAllFeaturesPurchased. Mapped cases 1 to 3 are also true when
     * their own flag in the stored game params is set. Id 0, an unmatched mapping or any exception
     * gives false.
     */
    public final boolean isFeaturePurchased(int featureId) {
        if (featureId == 0) {
            return false;
        }

        try {
            switch (ChoiceMapper.map(featureId)) {
                case 0: {
                    return ((GameController) getData()).isAllFeaturesPurchased();
                }
                case 1: {
                    return ((GameController) getData()).isAllFeaturesPurchased() ||
                            ((GameParamsSTO) AppHolder.gameParams.getSto()).isUnlimitedHintPurchased();
                }
                case 2: {
                    return ((GameController) getData()).isAllFeaturesPurchased() ||
                            ((GameParamsSTO) AppHolder.gameParams.getSto()).isUnlimitedSkipPurchased();
                }
                case 3: {
                    return ((GameController) getData()).isAllFeaturesPurchased() ||
                            ((GameParamsSTO) AppHolder.gameParams.getSto()).isInterstitialOffPurchased();
                }
                default:
                    return false;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Only mapped cases 1 to 3 can be suspended. Case 0 and unmatched values report false, so the
     * all-features switch shows only its purchase state.
     */
    public final boolean isFeatureSuspended(int featureId) {
        if (featureId == 0) {
            return false;
        }
        try {
            switch (ChoiceMapper.map(featureId)) {
                case 1:
                    return ((GameParamsSTO) AppHolder.gameParams.getSto()).isUnlimitedHintPurchaseSuspended();
                case 2:
                    return ((GameParamsSTO) AppHolder.gameParams.getSto()).isUnlimitedSkipPurchaseSuspended();
                case 3:
                    return ((GameParamsSTO) AppHolder.gameParams.getSto()).isInterstitialOffPurchaseSuspended();
                default:
                    return false;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Mapped cases 1 and 2 write their suspended flag into the shared game params and save them
     * through the application. Case 0, unmatched values and id 0 do nothing, and any exception is
     * swallowed.
     */
    public final void setFeatureSuspended(int featureId, boolean suspend) {
        if (featureId == 0) {
            return;
        }
        try {
            switch (ChoiceMapper.map(featureId)) {
                case 1:
                    if (suspend) {
                        GameController controller = (GameController) getData();
                        ((GameParamsSTO) AppHolder.gameParams.getSto()).setUnlimitedHintPurchaseSuspended(true);
                        ((GameApplication) controller.gameState).saveGameParams();
                    } else {
                        GameController controller = (GameController) getData();
                        ((GameParamsSTO) AppHolder.gameParams.getSto()).setUnlimitedHintPurchaseSuspended(false);
                        ((GameApplication) controller.gameState).saveGameParams();
                    }
                    break;
                case 2:
                    if (suspend) {
                        GameController controller = (GameController) getData();
                        ((GameParamsSTO) AppHolder.gameParams.getSto()).setUnlimitedSkipPurchaseSuspended(true);
                        ((GameApplication) controller.gameState).saveGameParams();
                    } else {
                        GameController controller = (GameController) getData();
                        ((GameParamsSTO) AppHolder.gameParams.getSto()).setUnlimitedSkipPurchaseSuspended(false);
                        ((GameApplication) controller.gameState).saveGameParams();
                    }
                    break;
                case 3:
                    // Each change is saved with the game params. Resuming mapped case
                    // 3 goes through resumeInterstitialOff instead of clearing the stored flag
                    // directly.
                    if (suspend) {
                        GameController controller = (GameController) getData();
                        ((GameParamsSTO) AppHolder.gameParams.getSto()).setInterstitialOffPurchaseSuspended(true);
                        ((GameApplication) controller.gameState).saveGameParams();
                    } else {
                        ((GameController) getData()).resumeInterstitialOff();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Sets the language's locale on the activity's resources and then on the application context's
     * resources, so strings loaded through either context follow it. A null language is ignored,
     * and a failure partway can leave only the activity updated.
     */
    public static void applyLocale(Language lang, FragmentActivity activity) {
        if (lang != null) {
            try {
                Locale myLocale = LocaleProvider.getLocale(activity, lang.getCode());
                Resources res = activity.getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.setLocale(myLocale);
                res.updateConfiguration(conf, dm);
                Context appContext = activity.getApplicationContext();
                res = appContext.getResources();
                dm = res.getDisplayMetrics();
                conf = res.getConfiguration();
                conf.setLocale(myLocale);
                res.updateConfiguration(conf, dm);
            } catch (Exception ignore) {
            }
        }
    }
}
