/*
 * Chooses which ad part to show for a placement and sends the server requests that feed and report
 * on that choice. pickAdPart filters a placement's parts by probability, network support and
 * exclusions, then draws one by the weight getPartWeight gives it. When nothing fits it returns
 * fallbackPart and records a short reason code. getAdVarData supplies the config to both,
 * preferring remoteAdVarData over defaultAdVarData. Config, hello, wait and promo requests go
 * through requestClient and advance shared static counters. onStateChanged repeats the hello check
 * on reconnection, throttled by a timestamp that requestVersionCheck stores in prefs.
 */
package ad.manager;

import android.os.Handler;

import ads.AdNetwork;
import ads.PackageIdProvider;
import ads.PreloadTrigger;
import ads.PromoPlacement;
import ads.manager.AdIdLoader;
import ads.manager.AdSession;

import app.ftdunlim.dispatch.DispatchTask;

import strings.StringSource;

import servers.ServerSelector;

import com.google.gson.Gson;
import com.jalvono.common.advar.data.AdBlock;
import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.advar.data.AdPartLoc;
import com.jalvono.common.advar.data.AdVarData;
import com.jalvono.common.coins.RewardManager;
import com.jalvono.common.storage.ServerInfo;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MarkerInterface;
import com.jalvono.ftdunlim.template.FTDLikeMainActivity;

import codec.ColorConverter;

import urls.RequestFactory;

import listeners.NetworkChangeListener;

import context.ContextProvider;

import connectivity.ConfigProvider;

import prefs.PrefsStore;

import locale.LocaleProvider;

import enums.ChoiceMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Ad manager.
 */
public abstract class AdManager implements NetworkChangeListener {

    public PrefsStore prefs;
    public Gson gson;
    public HashSet excludedTypes;
    public AdStateListener activity;
    public ServerSelector deviceDataManager;
    public DispatchTask requestClient;
    public ServerSelector deviceInfo;
    public String adId;
    /**
     * When null, interstitial placements accept only SITE and SELF_GAME parts and rewarded
     * placements accept none; otherwise its network sets decide.
     */
    public AdSession adTypeFilter;
    /**
     * getAdId starts background id loads only while this is below 3.
     */
    public int failureCount;

    /**
     * Adds the zipb64 query flag to config requests and is passed to the loader along with them.
     */
    public boolean zipEnabled;
    public MarkerInterface appState;
    /**
     * Shared by the probability check and the weighted draw in pickAdPart.
     */
    public Random random;
    public boolean initialized;
    public ContextProvider timer;
    public RewardManager coinManager;
    public AdVarData defaultAdVarData;
    /**
     * Null until set remotely; while null, getAdVarData uses the defaults and reconnections may
     * trigger version checks.
     */
    public AdVarData remoteAdVarData;
    public Handler templateHolder;
    public StringSource adInfoHolder;
    /**
     * Returned by every rejection path of pickAdPart.
     */
    public AdPart fallbackPart;


    /**
     * Static, so the counts are shared by all managers; each request passes the current value to
     * reportRequest and then increments it.
     */
    public static long configRequestCount;
    public static long updateRequestCount;
    public static long helloRequestCount;
    public static long waitRequestCount;
    public static long promoRequestCount;
    public static long nextRequestId;

    public PreloadTrigger adEventListener;
    public ArrayList pendingParts;

    /**
     * Requests config/<encoded package id>, appending ?zipb64=true when zipEnabled, and hands the
     * response to an AdConfigCallback. Requires activity to be an FTDLikeMainActivity, otherwise
     * the cast throws ClassCastException.
     */
    public static void requestConfig(AdManager adManager) {
        String configUrl = "config/" + ColorConverter.encode(((FTDLikeMainActivity) adManager.activity).getPackageId()) + (adManager.zipEnabled ? "?zipb64=true" : "");
        DispatchTask dispatchTask = adManager.requestClient;
        ServerSelector deviceDataManager = adManager.deviceDataManager;
        adManager.reportRequest(configRequestCount++);
        dispatchTask.loadRequest(RequestFactory.buildUrl("", configUrl, deviceDataManager), new AdConfigCallback(adManager), adManager.zipEnabled, true);
    }

    public final void requestVersionCheck() {
        // The timestamp is written and committed before the request is sent, so onStateChanged
        // throttles the next check even if this one fails.
        this.prefs.putLong(System.currentTimeMillis(), "k_am_l_v_c_ontime");
        this.prefs.commit();
        String url = "hello/" + ColorConverter.encode(((FTDLikeMainActivity) this.activity).getPackageId());
        DispatchTask dispatchTask = this.requestClient;
        ServerSelector deviceDataManager = this.deviceDataManager;
        reportRequest(helloRequestCount++);
        dispatchTask.loadRequest(RequestFactory.buildUrl("", url, deviceDataManager), new HelloCallback(this), false, true);
    }

    @Override
    public final void onStateChanged(int state) {
        if (state == ConfigProvider.TYPE_CONNECTED) {
            // A missing timestamp reads as 0, so the elapsed time becomes the whole current clock
            // value. With an offset of 60000 ms and a stored time 30 s old, no check is sent.
            long versionCheckTime = this.prefs.preferences.getLong("k_am_l_v_c_ontime", 0L);
            if (this.remoteAdVarData == null && System.currentTimeMillis() - versionCheckTime > getAdVarData().getCheckVersionOffsetByNetworkChangeMs()) {
                requestVersionCheck();
            }
        }
    }

    /**
     * Returns a part drawn at random from the placement's block, or fallbackPart with
     * resultOut.text set to a code for the failed step. The codes are: ca1 no placement, ca2 no
     * block, ca3 probability roll lost, ca4 no parts, ca6 no supported network, ca7 all excluded,
     * ca8 zero total weight, ca9 roll not matched. resultOut may be null.
     */
    public final AdPart pickAdPart(PromoPlacement placement, Set excludedSet, int mode, boolean needTraffic, float revenueBoost, float nonRevenueBoost, ads.manager.AdManager filterAdManager, StringHolder resultOut) {
        StringSource adCallback = this.adInfoHolder;
        AdStateListener listener = this.activity;
        Random random = this.random;
        AdPart fallback = this.fallbackPart;

        if (placement == null) {
            if (resultOut != null) resultOut.text = "ca1";
            return fallback;
        }
        AdBlock adBlock = getAdVarData().getAdBlock(placement);
        if (adBlock == null) {
            if (resultOut != null) resultOut.text = "ca2";
            return fallback;
        }
        // random.nextInt() % 100 ranges from -99 to 99, so its absolute value is 0..99. A
        // probability of 30 lets 30 of those 100 values through, 100 or more lets all through, and
        // 0 or less lets none through.
        if (Math.abs(random.nextInt() % 100) >= adBlock.getProbability()) {
            if (resultOut != null) resultOut.text = "ca3";
            return fallback;
        }
        List parts = adBlock.getParts();
        if (parts == null || parts.isEmpty()) {
            if (resultOut != null) resultOut.text = "ca4";
            return fallback;
        }

        // shouldSkipAd can veto the placement and receives resultOut directly.
        if (((FTDLikeMainActivity) listener).game.shouldSkipAd(placement, resultOut)) return fallback;
        ArrayList allowed = new ArrayList(parts);

        // Filter by ad type and manager allowance
        for (Iterator itr = allowed.iterator(); itr.hasNext();) {
            AdNetwork type = ((AdPart) itr.next()).getAdType();
            boolean supported = true;
            if (type == null) {
                supported = false;
            } else {
                // Ordinal 2 is checked against interstitial networks and ordinal 3 against
                // rewarded ones. Other placements keep every part whose network is non-null, and
                // filterAdManager is consulted only for ordinals 2 and 3.
                int ordinal = placement.ordinal();
                if (ordinal == 2) {
                    if (adTypeFilter != null) {
                        supported = adTypeFilter.interstitialNetworks.contains(type);
                    } else {
                        supported = type == AdNetwork.SITE || type == AdNetwork.SELF_GAME;
                    }
                } else if (ordinal == 3) {
                    supported = adTypeFilter != null && adTypeFilter.rewardedNetworks.contains(type);
                }
                if (supported && filterAdManager != null) {
                    if (ordinal == 2) {
                        supported = filterAdManager.isInterstitialTypeAllowed(type);
                    } else if (ordinal == 3) {
                        supported = filterAdManager.isRewardedTypeAllowed(type);
                    }
                }
            }
            if (!supported) itr.remove();
        }
        if (allowed.isEmpty()) {
            if (resultOut != null) resultOut.text = "ca6";
            return fallback;
        }
        List excluded = allowed;
        // A null excludedSet skips the copy and uses allowed directly.
        if (excludedSet != null) {
            excluded = new ArrayList(allowed);
            Iterator excludeItr = excluded.iterator();
            while (excludeItr.hasNext()) {
                if (excludedSet.contains(((AdPart) excludeItr.next()).getAdType())) excludeItr.remove();
            }
        }
        if (excluded.isEmpty()) {
            if (resultOut != null) resultOut.text = "ca7";
            return fallback;
        }
        // External networks count as reachable only when traffic is needed and the device is
        // connected; getPartWeight zeroes external parts when traffic is needed but this is false.
        boolean canExternal = needTraffic && ((ConfigProvider) ((FTDLikeMainActivity) listener).getConnectivityTracker()).isConnected();
        String countryCode = ((LocaleProvider) adCallback.localeProvider).getCountryCode(true);
        String region = ((LocaleProvider) adCallback.localeProvider).getRegion();
        int totalWeight = 0;
        // Weights are computed twice with identical arguments, once for the total and once for the
        // draw. getPartWeight must return the same value both times, or the draw can run past the
        // end and yield ca9.
        for (int i = 0, size = excluded.size(); i < size; i++) {
            int weight = getPartWeight((AdPart) excluded.get(i), needTraffic, canExternal, countryCode, region, mode, revenueBoost, nonRevenueBoost);
            totalWeight += weight;
        }
        if (totalWeight <= 0) {
            if (resultOut != null) resultOut.text = "ca8";
            return fallback;
        }
        // Example: weights 3 and 1 give a total of 4 and a roll of 0..3. Rolls 0 to 2 stop at the
        // first part (accumulated 3) and roll 3 stops at the second (accumulated 4).
        int roll = Math.abs(random.nextInt() % totalWeight);
        int accumulated = 0;
        for (Object o : excluded) {
            AdPart part = (AdPart) o;
            int weight = getPartWeight(part, needTraffic, canExternal, countryCode, region, mode, revenueBoost, nonRevenueBoost);
            accumulated += weight;
            if (roll < accumulated) return part;
        }
        if (resultOut != null) resultOut.text = "ca9";
        return fallback;
    }

    /**
     * Returns 0 to drop the part, otherwise a weight scaled by the revenue or non-revenue boost.
     * Checks run in order: region weight, network reachability, installed own game, country list,
     * SDK range, then the untracked own-game rescale. The SDK check requires this to be an
     * AdIdLoader.
     */
    public final int getPartWeight(AdPart part, boolean traffic, boolean canExternal, String countryCode, String region, int mode, float revenueBoost, float nonRevenueBoost) {
        int weight = part.getWeight(region);
        if (weight <= 0) return 0;
        if (traffic && part.getAdType().isExternal && !canExternal) return 0;
        if (part.getAdType() == AdNetwork.SELF_GAME) {
            if (part instanceof PackageIdProvider) {
                if (((GameApplication) ((GameController) ((FTDLikeMainActivity) activity).game).gameState).isInstalled(((PackageIdProvider) part).getPackageId())) return 0;
            }
        }
        AdPartLoc loc = part.getLoc();
        try {
            if (loc != null) {
                // Countries are matched lower-cased against the loc list: type in keeps only
                // listed countries, out drops them, and any other type applies no filter. An
                // exception here, such as a null country code, skips the country check instead of
                // dropping the part.
                if (loc.getLocType().equalsIgnoreCase("in")) {
                    if (!loc.getLocs().contains(countryCode.toLowerCase())) return 0;
                } else if (loc.getLocType().equalsIgnoreCase("out")) {
                    if (loc.getLocs().contains(countryCode.toLowerCase())) return 0;
                }
            }
        } catch (Exception ignored) { }
        if (!((AdIdLoader) this).isSdkVersionInRange(part.getMinSdk(), part.getMaxSdk())) return 0;
        if (part.getAdType() == AdNetwork.SELF_GAME && part instanceof PackageIdProvider && !coinManager.isTracked(((PackageIdProvider) part).getPackageId())) {
            // Own games the coins manager does not track are rescaled from the region weight:
            // group 0 gives zero, group 2 gives the full weight, and other groups a sixth. Integer
            // division means 10 becomes 1 and 5 becomes 0.
            int group = ChoiceMapper.toGroup(mode);
            switch (group) {
                case 0:
                    weight = 0; break;
                case 2:
                    weight = part.getWeight(region); break;
                default:
                    weight = part.getWeight(region) / 6;
            }
        }
        // The cast truncates toward zero and Math.max lifts the result to 1. For example, 5 times
        // 0.1 gives 0.5, truncated to 0 and returned as 1, while 10 times 1.5 gives 15. A weight
        // already zeroed by the rescale stays 0.
        if (weight > 0) weight = Math.max(1, (int) (weight * (part.getAdType().hasRevenue ? revenueBoost : nonRevenueBoost)));
        return weight;
    }

    /** Returns the current AdVarData (remote if available, else default). */
    public final AdVarData getAdVarData() {
        return remoteAdVarData != null ? remoteAdVarData : defaultAdVarData;
    }

    /**
     * Returns the current id at once, possibly null. When the id is null, the text null or blank,
     * and failureCount is below 3, each call also starts a thread running AdIdLoadTask, so a later
     * call may see a loaded id.
     */
    public final String getAdId() {
        if (adId == null || "null".equals(adId) || adId.trim().length() == 0) {
            if (failureCount < 3) {
                try {
                    new Thread(new AdIdLoadTask((AdIdLoader) this, false)).start();
                } catch (Exception ignored) {
                }
            }
        }
        return adId;
    }

    public final void reportRequest(long count) {
        ((GameApplication) ((GameController) ((FTDLikeMainActivity) activity).game).gameState).activeGameConfig.isDi();
    }

    /**
     * Keys are stored with the suffix res_id_sfx appended; returns null when nothing was stored
     * under that key.
     */
    public final String getStoredResource(String key) {
        return prefs.preferences.getString(key + "res_id_sfx", null);
    }

    public final void storeResource(String key, String value) {
        prefs.putString(key + "res_id_sfx", value);
        prefs.commit();
    }

    /**
     * Sends a report only while connected, built as wait/<encoded id>/<type>/<encoded
     * adId>?adid=<getAdId()>. It passes no callback and swallows every exception, so callers get
     * no signal of failure. A null advertising id appears as the text null in the query, because
     * Java concatenates null that way.
     */
    public final void sendWaitRequest(String id, String adId, String type) {
        AdStateListener mainActivity = this.activity;
        try {
            if (((ConfigProvider) ((FTDLikeMainActivity) mainActivity).getConnectivityTracker()).isConnected()) {
                String url = "wait/" + ColorConverter.encode(id) + "/" + type + "/" + ColorConverter.encode(adId) + "?adid=" + getAdId();
                ServerInfo serverInfo = ((FTDLikeMainActivity) mainActivity).getServerInfo();
                // The wait counter advances only when a request is actually built.
                reportRequest(waitRequestCount++);
                String request = RequestFactory.buildServerUrl("", url, serverInfo);
                requestClient.loadRequest(request, null, false, false);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Same pattern as sendWaitRequest for promo/<encoded packageId>/<adId>/<encoded source>; adId
     * goes into the path without encoding.
     */
    public final void sendPromoRequest(String packageId, String source, String adId) {
        AdStateListener activity = this.activity;
        try {
            if (((ConfigProvider) ((FTDLikeMainActivity) activity).getConnectivityTracker()).isConnected()) {
                String url = "promo/" + ColorConverter.encode(packageId) + "/" + adId + "/" + ColorConverter.encode(source) + "?adid=" + getAdId();
                ServerInfo serverInfo = ((FTDLikeMainActivity) activity).getServerInfo();
                reportRequest(promoRequestCount++);
                String request = RequestFactory.buildServerUrl("", url, serverInfo);
                requestClient.loadRequest(request, null, false, false);
            }
        } catch (Exception ignored) {
        }
    }
}
