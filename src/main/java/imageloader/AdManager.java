/*
 * Chooses ad parts and keeps the per-network ad units behind an ad host. selectAdPart goes from a
 * placement's ad block to a weighted random part whose SDK range fits the device. The adapter
 * methods share one mutable state: the adapters list and the network sets in adapterSet,
 * listeners, requiredSet and pendingSet. addAdapter fills that state and initSets replaces it, so
 * initSets must run before addAdapter writes into the sets. clearAdapters keeps that order: it
 * shuts the old units down, resets the sets, then calls refreshAdapters, which adds directly
 * listed networks before mediated ones.
 */
package imageloader;

import ads.AdNetwork;
import ads.PromoPlacement;
import ads.adapter.AdUnit;
import ads.manager.AdServiceImpl;
import ads.manager.CasAdapter;
import ads.manager.UnityAdProvider;

import app.ads.rendering.TypedHolder;

import com.jalvono.common.advar.data.AdAppKey;
import com.jalvono.common.advar.data.AdBlock;
import com.jalvono.common.advar.data.AdPart;

import j$.util.DesugarCollections;

import locale.LocaleProvider;

import util.ProviderEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdManager {
    public AdManager(ImageLoaderConfig aConfiguration) {
        listeners = DesugarCollections.synchronizedMap(new HashMap<Integer, String>());
        adapterSet = new WeakHashMap<>();
        requiredSet = new AtomicBoolean(false);
        pendingSet = new AtomicBoolean(false);
        started = new AtomicBoolean(false);
        lock = new Object();
        host = aConfiguration;
        config = aConfiguration.taskExecutor;
        pendingList = aConfiguration.loadExecutor;

        // Worker threads get priority 5 and names built by NamedThreadFactory from the uil-pool-d-
        // prefix.
        adapters = Executors.newCachedThreadPool(new NamedThreadFactory(5, "uil-pool-d-"));
    }

    /**
     * Returns null in three cases: the placement has no block, no part fits the SDK range, or the
     * weights of the fitting parts sum to zero or less. skipCache is passed straight to
     * findAdParts.
     */
    public final AdPart selectAdPart(PromoPlacement place, AdNetwork network, boolean skipCache) {
        ads.manager.AdManager m = (ads.manager.AdManager)this.host;
        String locStr = null;
        try {
            // A failing locale lookup is swallowed and leaves locStr null, and that null is then
            // passed on as the locale.
            locStr = ((LocaleProvider)m.adManager.environment.localeProvider).getLocale();
        } catch (Exception ex) {
        }
        AdBlock aBlock = m.adManager.getAdVarData().getAdBlock(place);
        
        List<AdPart> parts = null;
        if (aBlock != null) {
            parts = aBlock.findAdParts(network, null, 1, skipCache, locStr);
        }
        if (parts != null && !parts.isEmpty()) {
            List<AdPart> appropriateParts = new ArrayList<>();
            for (AdPart part : parts) {
                // Keeps only the parts whose minimum and maximum SDK bounds accept the running
                // SDK, in their original order.
                if (((AdServiceImpl)m.adManager).isSdkVersionInRange(part.getMinSdk(), part.getMaxSdk())) {
                    appropriateParts.add(part);
                }
            }
            if (appropriateParts != null && !appropriateParts.isEmpty()) {
                locStr = null;
                try {
                    locStr = ((LocaleProvider)m.adManager.environment.localeProvider).getLocale();
                } catch (Exception ex) {
                }
                // Null parts are skipped here and in the walk below, so the total and the
                // cumulative weights stay in step.
                int wSum = 0;
                for (AdPart p : appropriateParts) {
                    if (p == null) continue;
                    wSum += p.getWeight(locStr);
                }
                if (wSum > 0) {
                    // Masking with Integer.MAX_VALUE clears the sign bit, so random lands in
                    // 0..wSum-1 even when nextInt returns a negative number.
                    int random = (m.random.nextInt() & Integer.MAX_VALUE) % wSum;
                    int reached = 0;
                    int d = 0;
                    while (d < appropriateParts.size()) {
                        AdPart part = appropriateParts.get(d);
                        ++d;
                        if (part == null) continue;
                        reached += part.getWeight(locStr);
                        // Cumulative walk: with weights 2, 3 and 5 (wSum 10) and random 4, reached
                        // goes 2 then 5, so the second part is returned. Each part is picked with
                        // probability weight divided by wSum.
                        if (random < reached) {
                            return part;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Linear scan that compares networks by identity and returns the first unit for the network,
     * or null when none was added.
     */
    public final AdUnit findAdapter(AdNetwork network) {
        for (AdUnit ad : (ArrayList<AdUnit>)this.adapters) {
            if (ad.getNetwork() != network) continue;
            return ad;
        }
        return null;
    }

    public final void initSets() {
        // Replaces all four sets. adapterSet starts empty, so the later addAll of it adds nothing
        // to listeners.
        this.adapterSet = new HashSet();
        HashSet aSet = new HashSet();
        this.requiredSet = aSet;
        aSet.add(AdNetwork.SELF_GAME);
        aSet = new HashSet();
        // After the two addAll calls, listeners holds SITE plus SELF_GAME.
        this.listeners = aSet;
        aSet.add(AdNetwork.SITE);
        ((HashSet)this.listeners).addAll((HashSet)this.requiredSet);
        ((HashSet)this.listeners).addAll((HashSet)this.adapterSet);
        // pendingSet starts empty and only gains networks that addAdapter records with
        // addToListeners true.
        this.pendingSet = new HashSet();
    }

    /**
     * Builds at most one unit for the network and records it only when every check passes. Any
     * exception while building yields no unit instead of propagating.
     */
    public final void addAdapter(AdNetwork network, boolean addToListeners) {
        AdUnit adapter = null;
        ads.manager.AdManager m = (ads.manager.AdManager)this.host;
        try {
            // Without a config no unit is created.
            if ((TypedHolder)this.config != null) {
                adapter = null;
                AdManager owner = null;
                AdAppKey appKey = m.adManager.getAdVarData().getAppKey(network);
                // The network needs an app key that is present, is not marked removed and has SDK
                // bounds that fit.
                if (appKey != null && !appKey.isRemoved() && ((AdServiceImpl)m.adManager).isSdkVersionInRange(appKey.getMinSdk(), appKey.getMaxSdk())) {
                    owner = (AdManager)((TypedHolder)this.config).target;
                    // Only two ordinal values create a unit; any other network falls through with
                    // adapter still null. Each new unit starts with its times at -1 and its flags
                    // or pending fields cleared.
                    switch (network.ordinal()) {
                        case 25: {
                            UnityAdProvider provider = new UnityAdProvider(owner);
                            adapter = provider;
                            provider.lastLoadTime = -1L;
                            provider.lastShowTime = -1L;
                            provider.loading = false;
                            provider.showing = false;
                            break;
                        }
                        case 29: {
                            CasAdapter casAdapter = new CasAdapter(owner);
                            adapter = casAdapter;
                            casAdapter.lastLoadTime = -1L;
                            casAdapter.lastShowTime = -1L;
                            casAdapter.pendingAd = null;
                            casAdapter.pendingCallback = null;
                            break;
                        }
                    }
                }

            } else {
                adapter = null;
            }
        } catch (Exception e) {
            adapter = null;
        }
        if (adapter != null) {
            try {
                // Second SDK check, against the unit's own minimum version: a false result drops
                // the unit, but an exception here keeps it.
                if (!((AdServiceImpl)m.adManager).isSdkVersionInRange(adapter.getMinSdkVersion(), 0)) {
                    adapter = null;
                }
            } catch (Exception e) {
            }
        }
        // The network goes into adapterSet and listeners at the same time as the unit goes into
        // adapters, so findAdapter can find every network recorded here.
        if (adapter != null) {
            ((HashSet)this.adapterSet).add(network);
            ((HashSet)this.listeners).add(network);
            ((ArrayList<AdUnit>)this.adapters).add(adapter);
            if (addToListeners) {
                ((HashSet)this.pendingSet).add(network);
            }
        }
    }

    /**
     * Does nothing when pendingList is null. Each entry pairs a network with its addToListeners
     * flag.
     */
    public final void refreshAdapters() {
        List<ProviderEntry> tmpList = (List<ProviderEntry>)this.pendingList;
        if (tmpList != null) {
            HashSet<AdNetwork> tmpSet = new HashSet<AdNetwork>();
            for (ProviderEntry entry : tmpList) {
                tmpSet.add((AdNetwork)entry.first);
            }
            List<ProviderEntry> tmpList0 = new ArrayList<>();
            for (ProviderEntry entry : tmpList) {
                AdNetwork nw0 = (AdNetwork)entry.first;
                AdAppKey appKey = ((ads.manager.AdManager)this.host).adManager.getAdVarData().getAppKey(nw0);
                AdNetwork nw1;
                if (appKey != null) {
                    // A network whose app key names a mediator is deferred and wrapped with that
                    // mediator. All other networks are added at once, in list order.
                    nw1 = AdNetwork.parse(appKey.getMediatedIn());
                } else {
                    nw1 = null;
                }
                if (nw1 != null) {
                    tmpList0.add(new ProviderEntry(entry, nw1));
                    continue;
                }
                this.addAdapter((AdNetwork)entry.first, (Boolean)entry.second);
            }
            // a mediated network is only added when its mediator is not present yet
            nextEntry:
            for (ProviderEntry entry : tmpList0) {
                ProviderEntry original = (ProviderEntry)entry.first;
                AdNetwork mediator = (AdNetwork)entry.second;
                // This second pass runs only after every direct network was tried, so a mediator
                // added in the first pass already suppresses the networks it mediates.
                ArrayList<AdUnit> current = (ArrayList<AdUnit>)this.adapters;
                if (current != null) {
                    for (AdUnit ad : current) {
                        if (ad.getNetwork() == mediator) {
                            continue nextEntry;
                        }
                    }
                }
                this.addAdapter((AdNetwork)original.first, (Boolean)original.second);
            }
        }
    }

    /**
     * Tears down the current units and rebuilds the adapter list from pendingList.
     */
    public final void clearAdapters() {
        ArrayList<AdUnit> current = (ArrayList<AdUnit>)this.adapters;
        if (current != null) {
            try {
                for (AdUnit ad : current) {
                    AdNetwork nw = ad.getNetwork();
                    ((ads.manager.AdManager)ad.owner.host).allowedInterstitialTypes.remove(nw);
                    // Only initialized adapters are shut down. The network is removed from
                    // allowedInterstitialTypes for each adapter either way.
                    if (!ad.initialized) continue;
                    ad.shutdown(ad.getNetwork());
                }

            } catch (Exception e) {}
        }
        // An exception in the loop skips the remaining shutdowns but is swallowed, so the rebuild
        // below still runs with a fresh list and fresh sets.
        this.adapters = new ArrayList<AdUnit>();
        this.initSets();
        this.refreshAdapters();
        
    }

    /**
     * Leaves every field null.
     */
    public AdManager() {}

    public Object lock;
    public Object config;
    public Object pendingList;
    public Object host;
    public Object adapters;
    public Object listeners;
    public Object adapterSet;
    /**
     * requiredSet, pendingSet and started start as AtomicBoolean values in the main constructor.
     * initSets then replaces requiredSet and pendingSet with sets.
     */
    public Serializable requiredSet;
    public Serializable pendingSet;
    public Serializable started;
}
