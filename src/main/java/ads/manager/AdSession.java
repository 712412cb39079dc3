package ads.manager;

import androidx.core.util.Pair;

import ads.AdNetwork;
import ads.PromoPlacement;
import ads.unit.AdUnit;

import com.jalvono.common.advar.data.AdAppKey;
import com.jalvono.common.advar.data.AdBlock;
import com.jalvono.common.advar.data.AdPart;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The ad session of the coordinator: the adapters of the ad networks the game uses, and the
 * networks allowed for interstitials and rewarded videos.
 */
public final class AdSession {
    /** The coordinator (ads.manager.AdManager). */
    public Object host;
    /** The networks to set up: pairs of network and "also for rewarded videos" (AdConfig2.providerOrder). */
    public List networks;
    public ArrayList<AdUnit> adapters = new ArrayList<>();
    /** Networks allowed for interstitials: SITE, the own promos and every registered network. */
    public HashSet<AdNetwork> interstitialNetworks;
    /** The registered networks. */
    public HashSet<AdNetwork> registeredNetworks;
    /** The own promos (SELF_GAME), always allowed. */
    public HashSet<AdNetwork> ownPromoNetworks;
    /** Networks allowed for rewarded videos. */
    public HashSet<AdNetwork> rewardedNetworks;
    /** The player's user id and country from the settings, sent with the ad close stats. */
    public String userId;
    public String userCountry;

    /**
     * Picks one part at random by weight among parts whose SDK range fits. Returns null when there
     * is no block, no fitting part or zero total weight. With weights 1 and 3, draws of 0 pick the
     * first part and 1 to 3 the second.
     */
    public final AdPart selectAdPart(PromoPlacement place, AdNetwork network, boolean skipCache) {
        AdManager m = (AdManager) this.host;
        String locStr = null;
        // A failing locale lookup leaves the locale null instead of aborting.
        try {
            locStr = m.adManager.adInfoHolder.localeProvider.getLocale();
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
                if (((AdIdLoader) m.adManager).isSdkVersionInRange(part.getMinSdk(), part.getMaxSdk())) {
                    appropriateParts.add(part);
                }
            }
            if (!appropriateParts.isEmpty()) {
                // Null parts are skipped in both the sum and the selection, and both loops use the
                // same locale, so the cumulative weights end at wSum.
                int wSum = 0;
                for (AdPart p : appropriateParts) {
                    if (p == null) continue;
                    wSum += p.getWeight(locStr);
                }
                if (wSum > 0) {
                    int random = Math.abs(m.random.nextInt() % wSum);
                    int reached = 0;
                    for (AdPart part : appropriateParts) {
                        if (part == null) continue;
                        reached += part.getWeight(locStr);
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
     * Returns the first adapter for the network, or null.
     */
    public final AdUnit findAdapter(AdNetwork network) {
        for (AdUnit ad : this.adapters) {
            if (ad.getAdSource() != network) continue;
            return ad;
        }
        return null;
    }

    /**
     * Resets the network sets: ownPromoNetworks holds SELF_GAME, and interstitialNetworks holds
     * SITE plus ownPromoNetworks and registeredNetworks, which is still empty here.
     * rewardedNetworks starts empty.
     */
    public final void initSets() {
        this.registeredNetworks = new HashSet<>();
        this.ownPromoNetworks = new HashSet<>();
        this.ownPromoNetworks.add(AdNetwork.SELF_GAME);
        this.interstitialNetworks = new HashSet<>();
        this.interstitialNetworks.add(AdNetwork.SITE);
        this.interstitialNetworks.addAll(this.ownPromoNetworks);
        this.interstitialNetworks.addAll(this.registeredNetworks);
        this.rewardedNetworks = new HashSet<>();
    }

    /**
     * Registers an adapter only if one can be built and passes the SDK checks. Any exception while
     * building leaves the network unregistered.
     */
    public final void addAdapter(AdNetwork network, boolean alsoForRewarded) {
        AdUnit adapter = null;
        AdManager m = (AdManager) this.host;
        try {
            AdAppKey appKey = m.adManager.getAdVarData().getAppKey(network);
            // The app key must exist, not be removed and fit the SDK range.
            if (appKey != null && !appKey.isRemoved() && ((AdIdLoader) m.adManager).isSdkVersionInRange(appKey.getMinSdk(), appKey.getMaxSdk())) {
                // Other networks get no adapter.
                switch (network) {
                    case UNITY: {
                        UnityAdProvider provider = new UnityAdProvider(this);
                        adapter = provider;
                        // Load and show times start at -1.
                        provider.lastLoadTime = -1L;
                        provider.lastShowTime = -1L;
                        provider.loading = false;
                        provider.showing = false;
                        break;
                    }
                    case CAS: {
                        CasAdapter casAdapter = new CasAdapter(this);
                        adapter = casAdapter;
                        // No attempt and no failure yet: the first retry waits 5 s.
                        casAdapter.setLastAttemptTime(-1L);
                        casAdapter.setLastFailTime(-1L);
                        casAdapter.setCasAd(null);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            adapter = null;
        }
        if (adapter != null) {
            try {
                // Second check against the adapter's own minimum SDK. An exception here keeps the
                // adapter.
                if (!((AdIdLoader) m.adManager).isSdkVersionInRange(adapter.getMinSdkVersion(), 0)) {
                    adapter = null;
                }
            } catch (Exception e) {
            }
        }
        // A registered network enters registeredNetworks, interstitialNetworks and adapters, and
        // rewardedNetworks only when alsoForRewarded is true.
        if (adapter != null) {
            this.registeredNetworks.add(network);
            this.interstitialNetworks.add(network);
            this.adapters.add(adapter);
            if (alsoForRewarded) {
                this.rewardedNetworks.add(network);
            }
        }
    }

    /**
     * Each entry pairs a network with a Boolean flag. A null flag throws when unboxed. Direct
     * networks are added first, so the second pass can see their adapters.
     */
    public final void refreshAdapters() {
        List tmpList = this.networks;
        if (tmpList != null) {
            List<Pair<Pair, AdNetwork>> mediated = new ArrayList<>();
            for (Object item : tmpList) {
                Pair entry = (Pair) item;
                AdAppKey appKey = ((AdManager) this.host).adManager.getAdVarData().getAppKey((AdNetwork) entry.first);
                // A non-null mediator marks the entry as mediated. It is deferred to the second
                // pass.
                AdNetwork mediator = appKey != null ? AdNetwork.fromCode(appKey.getMediatedIn()) : null;
                if (mediator != null) {
                    mediated.add(new Pair<>(entry, mediator));
                    continue;
                }
                this.addAdapter((AdNetwork) entry.first, (Boolean) entry.second);
            }
            // a mediated network is only added when its mediator is not present yet
            nextEntry:
            for (Pair<Pair, AdNetwork> entry : mediated) {
                Pair original = entry.first;
                for (AdUnit ad : this.adapters) {
                    if (ad.getAdSource() == entry.second) {
                        continue nextEntry;
                    }
                }
                this.addAdapter((AdNetwork) original.first, (Boolean) original.second);
            }
        }
    }

    /**
     * Drops every adapter and rebuilds from the network list. An exception stops the shutdown
     * loop, but the reset still runs.
     */
    public final void clearAdapters() {
        try {
            for (AdUnit ad : this.adapters) {
                AdNetwork nw = ad.getAdSource();
                ((AdManager) this.host).allowedInterstitialTypes.remove(nw);
                // Only initialized adapters are shut down. The network is removed from
                // allowedInterstitialTypes for each adapter either way.
                if (!ad.initialized) continue;
                ad.shutdown(nw);
            }
        } catch (Exception e) {
        }
        // The new list and sets must exist before refreshAdapters, because addAdapter appends to
        // them.
        this.adapters = new ArrayList<>();
        this.initSets();
        this.refreshAdapters();
    }
}
