/*
 * Serves two roles through the same loosely typed fields. In the ad role, the seven-argument
 * constructor stores callbacks, setSite records the pending ad network, and reportAdClose sends a
 * hide callback, a marketing stat, an analytics event and a server request, then clears the
 * pending network. In the language role, the no-argument constructor leaves all fields empty and
 * initLanguages fills them with language tables that isLanguageEnabled reads. Because
 * initLanguages returns early when rewarded is true, it builds its tables at most once and only on
 * an instance where rewarded starts false.
 */
package com.jalvono.ftdunlim;

import com.jalvono.common.storage.ServerInfo;
import com.jalvono.ftdunlim.template.FTDLikeMainActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

import ads.AdNetwork;
import codec.ColorConverter;
import enums.ChoiceMapper;
import ad.manager.ActivityHost;
import lang.Language;
import app.ftdunlim.dispatch.DispatchTask;
import servers.ServerSelector;
import urls.RequestFactory;

// The fields are shared between the ad close reporting and the language tables.
public final class AdStatTracker {
    public Object executor;
    public boolean rewarded;
    /**
     * The network that is pending in the ad role; reportAdClose clears it at the end, and
     * currentVendor reads its code.
     */
    public Serializable lastSite;
    public Serializable enabledLanguages;
    public Object languageCodes;
    public Object activeLanguages;
    public Object fallbackLanguages;
    public Object supportedLanguages;

    /**
     * Each callback is stored under a field named for the language role: adPresenter goes to
     * languageCodes (used as the ready callback), utils1 to fallbackLanguages (used to send app
     * events), activityHost1 to activeLanguages, constantsSource to supportedLanguages, and str to
     * enabledLanguages, which reportAdClose encodes into the request path.
     */
    public AdStatTracker(String str, DispatchTask dispatchTask1, FTDLikeMainActivity adPresenter, FTDLikeMainActivity utils1, GameConstants constantsSource, boolean rewarded, ActivityHost activityHost1) {
        enabledLanguages = str;
        executor = dispatchTask1;
        languageCodes = adPresenter;
        fallbackLanguages = utils1;
        this.rewarded = rewarded;
        activeLanguages = activityHost1;
        String siteStatName = "AdVarStat_site";
        if (rewarded) {
            siteStatName = siteStatName + "_r";
        }
        lastSite = null;
        supportedLanguages = constantsSource;
    }

    /**
     * Puts two one-entry maps into hashMap: vendor to dest under "call", and dest to vendor under
     * "call_by_vendor". Each call replaces both keys, so the last call on a map decides what it
     * holds. For example, ("close", stats, "x") leaves call={close=x} and
     * call_by_vendor={x=close}.
     */
    public static void putCallStats(String vendor, HashMap<String, Object> hashMap, String dest) {
        try {
            HashMap<String, String> calls = new HashMap<>();
            calls.put(vendor, dest);
            HashMap<String, String> callsByVendor = new HashMap<>();
            callsByVendor.put(dest, vendor);
            hashMap.put("call", calls);
            hashMap.put("call_by_vendor", callsByVendor);
        } catch (Exception e) {
        }
    }

    /**
     * A null network is ignored. If a network is already pending, it is first reported as a SITE
     * close with reason "wnc" and error "wnc_" plus its code. For example, a pending code "a"
     * yields p1=wnc, p2=wnc_a and ivendorId=a.
     */
    public void setSite(AdNetwork network) {
        if (network == null) {
            return;
        }
        AdNetwork previous = (AdNetwork) this.lastSite;
        if (previous != null) {
            String err = "wnc_".concat(previous.code);
            reportSite(AdNetwork.SITE, "wnc", err);
        }
        // This is assigned after reportSite, which clears lastSite, so the new network is the one
        // left pending.
        this.lastSite = network;
    }

    public void reportSite(AdNetwork baseAdNetwork, String reason, String err) {
        reportAdClose(baseAdNetwork, reason, err, null, null);
    }

    /**
     * Runs four steps, each in its own try block, so a failure in one does not stop the others.
     * lastSite is cleared only at the end, so every step sees the network that was pending.
     */
    public void reportAdClose(AdNetwork network, String reason, String err, String vendor, String dest) {
        String closedVendor = network.code;
        FTDLikeMainActivity consentCallback = (FTDLikeMainActivity) this.fallbackLanguages;
        FTDLikeMainActivity readyCallback = (FTDLikeMainActivity) this.languageCodes;
        boolean isRewarded = this.rewarded;
        try {
            ((FTDLikeMainActivity) readyCallback).onAdHidden();
        } catch (Exception e) {
        }
        try {
            ActivityHost host = (ActivityHost) this.activeLanguages;
            // The marketing stat is sent only for a network with revenue other than __FAKE, and
            // only when the preference is true (false when unset).
            if (network.hasRevenue && network != AdNetwork.__FAKE) {
                MainActivity activity = (MainActivity) host;
                if (activity.getApp().gameState.getPrefSettings().preferences.getBoolean("key_pref_allow_to_stat_mkte", false)) {
                    activity.marketingStats.onAdClosed();
                }
            }
        } catch (Exception e) {
        }
        try {
            HashMap<String, Object> stats = new HashMap<>();
            if (network != AdNetwork.__FAKE) {
                putCallStats("attempt", stats, currentVendor());
                // A "fail" entry is added when the closed network differs from the pending one.
                if (network != (AdNetwork) this.lastSite) {
                    putCallStats("fail", stats, currentVendor());
                }
                putCallStats("close", stats, closedVendor);
            }
            // For SITE, the reason and the pending vendor are cross-indexed in a nested "site"
            // section.
            if (network == AdNetwork.SITE) {
                HashMap<String, String> callWhy = new HashMap<>();
                callWhy.put(reason, currentVendor());
                HashMap<String, String> callByVendor = new HashMap<>();
                callByVendor.put(currentVendor(), reason);
                HashMap<String, Object> callCommon = new HashMap<>();
                callCommon.put("why", reason);
                callCommon.put("who_attempted", currentVendor());
                HashMap<String, String> attemptsByWhy = new HashMap<>();
                attemptsByWhy.put(reason, currentVendor());
                callCommon.put("who_attempted_by_why", attemptsByWhy);
                HashMap<String, Object> siteStats = new HashMap<>();
                siteStats.put("call_why", callWhy);
                siteStats.put("call_by_vendor", callByVendor);
                siteStats.put("call_common", callCommon);
                stats.put("site", siteStats);
            }
            if (network == AdNetwork.SELF_GAME) {
                HashMap<String, String> selfPromo = new HashMap<>();
                selfPromo.put("whom", reason);
                stats.put("self_promo", selfPromo);
            }
            // The event is named AdVarStat, or AdVarStat_rewarded, and is sent only if some
            // section was added. For __FAKE, only the SITE and SELF_GAME branches can add one.
            if (!stats.isEmpty()) {
                String statName = "AdVarStat" + (isRewarded ? "_rewarded" : "");
                consentCallback.getApp().reportEventWithParams(statName, stats);
            }
        } catch (Exception e) {
        }
        try {
            String userParams = "";
            if (vendor != null && dest != null) {
                // These parameters are added only when both vendor and dest are given. dest passes
                // through ColorConverter.convertValue with "Locale", and slashes become hyphens,
                // so "a/b" becomes "a-b".
                userParams = "&iou=" + vendor + "&cou=" + ColorConverter.convertValue("Locale", dest).replace('/', '-');
            }
            ((GameConstants) this.supportedLanguages).getClass();
            // Example: closedVendor "x", rewarded true, pending code "y", reason "wnc" and err
            // null give "closeAd/<encoded str>?vendorId=x_r&ivendorId=y_r&p1=wnc".
            String path = "closeAd/" + ColorConverter.encode((String) this.enabledLanguages) + "?vendorId=" + closedVendor + (isRewarded ? "_r" : "") + "&ivendorId=" + currentVendor() + (!isRewarded ? "" : "_r") + (reason != null ? "&p1=" + reason : "") + (err != null ? "&p2=" + err : "") + userParams;
            GameApplication container = ((FTDLikeMainActivity) readyCallback).getApp().gameState;
            container.getClass();
            // The host comes from the ServerSelector's current entry over a ServerListProvider
            // built from the game state with 2, and the finished URL is passed to the dispatch
            // task.
            String url = RequestFactory.buildUrl("android/v1/", path,
                    (ServerInfo) new ServerSelector(new ServerListProvider(container, 2)).current);
            ((DispatchTask) this.executor).loadRequest(url, null, false, false);
        } catch (Exception e) {
        }
        // This is cleared even when earlier steps failed, so the next report starts with nothing
        // pending and currentVendor gives "null".
        this.lastSite = null;
    }

    /**
     * Returns the string "null" instead of a null reference when nothing is pending, so the result
     * can be concatenated into the stat maps and the URL.
     */
    public String currentVendor() {
        AdNetwork last = (AdNetwork) this.lastSite;
        return last != null ? last.code : "null";
    }

    /**
     * Replaces every ad-role field with a language table and sets rewarded, which guards against a
     * second build.
     */
    public void initLanguages() {
        if (rewarded) {
            return;
        }
        rewarded = true;
        // Holds one index per language; ES and PT share index 5.
        languageCodes = new HashMap<Language, Integer>();
        ((HashMap<Language, Integer>) languageCodes).put(Language.EN, 0);
        ((HashMap<Language, Integer>) languageCodes).put(Language.RU, 1);
        ((HashMap<Language, Integer>) languageCodes).put(Language.IT, 2);
        ((HashMap<Language, Integer>) languageCodes).put(Language.DE, 3);
        ((HashMap<Language, Integer>) languageCodes).put(Language.FR, 4);
        ((HashMap<Language, Integer>) languageCodes).put(Language.ES, 5);
        ((HashMap<Language, Integer>) languageCodes).put(Language.PT, 5);
        // executor refers to the same map as languageCodes, so cases 0 and 1 of isLanguageEnabled
        // give the same answer.
        executor = ((HashMap<Language, Integer>) languageCodes);
        enabledLanguages = new HashSet<Language>();
        ((HashSet<Language>) enabledLanguages).add(Language.EN);
        ((HashSet<Language>) enabledLanguages).add(Language.RU);
        ((HashSet<Language>) enabledLanguages).add(Language.IT);
        ((HashSet<Language>) enabledLanguages).add(Language.DE);
        ((HashSet<Language>) enabledLanguages).add(Language.FR);
        ((HashSet<Language>) enabledLanguages).add(Language.ES);
        ((HashSet<Language>) enabledLanguages).add(Language.PT);
        activeLanguages = new HashSet<Language>();
        ((HashSet<Language>) activeLanguages).add(Language.EN);
        ((HashSet<Language>) activeLanguages).add(Language.RU);
        ((HashSet<Language>) activeLanguages).add(Language.IT);
        ((HashSet<Language>) activeLanguages).add(Language.DE);
        ((HashSet<Language>) activeLanguages).add(Language.FR);
        ((HashSet<Language>) activeLanguages).add(Language.ES);
        ((HashSet<Language>) activeLanguages).add(Language.PT);
        // Only EN and RU are included here.
        supportedLanguages = new HashSet<Language>();
        ((HashSet<Language>) supportedLanguages).add(Language.EN);
        ((HashSet<Language>) supportedLanguages).add(Language.RU);
        // IT, DE, FR, ES and PT each map to EN; EN and RU have no entry.
        fallbackLanguages = new HashMap<Language, Language>();
        ((HashMap<Language, Language>) fallbackLanguages).put(Language.IT, Language.EN);
        ((HashMap<Language, Language>) fallbackLanguages).put(Language.DE, Language.EN);
        ((HashMap<Language, Language>) fallbackLanguages).put(Language.FR, Language.EN);
        ((HashMap<Language, Language>) fallbackLanguages).put(Language.ES, Language.EN);
        ((HashMap<Language, Language>) fallbackLanguages).put(Language.PT, Language.EN);

        lastSite = new HashMap<>();
    }

    /**
     * ChoiceMapper.ordinal turns adType into a table choice; results outside 0 to 4 return false.
     * The casts expect the tables built by initLanguages.
     */
    public boolean isLanguageEnabled(int adType, Language language) {
        switch (ChoiceMapper.ordinal(adType)) {
            case 0:
                return ((HashMap) languageCodes).containsKey(language);
            case 1:
                return ((HashMap) executor).containsKey(language);
            case 2:
                return ((HashSet) enabledLanguages).contains(language);
            case 3:
                return ((HashSet) activeLanguages).contains(language);
            case 4:
                return ((HashSet) supportedLanguages).contains(language);
        }
        return false;
    }

    /**
     * Leaves every field null and rewarded false, which is the state initLanguages needs to build
     * its tables.
     */
    public AdStatTracker() {
    }

}
