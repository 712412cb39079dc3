/*
 * Tracks per-funnel progress in a preference store and reports each accepted step as a nested
 * analytics event through the application callback. When host and server info are set, it also
 * builds a request URL for the step. recordFunnelEvent reads the stored state and applies a small
 * state machine: type 1 starts from state 1, type 2 records each step once in state 2, and type 3
 * moves state 2 to 3. It then sends the URL when connected, or queues it. Queued URLs live in one
 * of three maps guarded by lock; loadSavedFunnels restores them into pendingEvents, flushPending
 * sends them and persistPending writes them back to preferences.
 */
package com.jalvono.common.funnel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalvono.common.storage.ServerInfo;
import com.jalvono.ftdunlim.template.ApplicationBase;
import androidx.core.util.Pair;
import codec.ColorConverter;
import connectivity.ConfigProvider;
import app.ftdunlim.dispatch.DispatchTask;
import enums.ChoiceMapper;
import urls.RequestFactory;
import prefs.PrefStoreFactory;
import prefs.PrefsStore;
import strings.StringConcat;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class FunnelTracker {
    public final String appId;
    public final DispatchTask requester;
    public final ConfigProvider funnelState;
    public final ApplicationBase reporter;
    public final PrefsStore storage;
    public final String languageCode;
    public final String countryCode;
    /**
     * Guards pendingEvents, backupEvents and earlyEvents; requests and the preference read in
     * loadSavedFunnels run outside it.
     */
    public final Object lock = new Object();

    /**
     * Funnel name to the list of URL strings still to send; null before loadSavedFunnels, and
     * again after persistPending or flushPending(true) hand the map to backupEvents.
     */
    public Map pendingEvents;
    /**
     * The retired pending map; queuePendingUrl revives it as pendingEvents while pending is null,
     * and loadSavedFunnels discards it.
     */
    public Map backupEvents;
    /**
     * URLs queued while both other maps are null, merged into pendingEvents by loadSavedFunnels.
     */
    public HashMap earlyEvents;

    public final Gson gson = new GsonBuilder().create();
    /**
     * Both this and host must be non-null for recordFunnelEvent to build or send any URL; with
     * either missing, only the callback event and the stored state change.
     */
    public ServerInfo serverInfo;
    public String host;

    public FunnelTracker(String appId, Locale language, Locale country,
                         DispatchTask requester, PrefStoreFactory factory,
                         ConfigProvider funnelState, ApplicationBase reporter) {
        this.requester = requester;
        this.funnelState = funnelState;
        this.reporter = reporter;
        // Stored already converted and inserted into every URL path as it is.
        this.appId = ColorConverter.convert(appId);
        this.languageCode = localeToString(language);
        this.countryCode = localeToString(country);
        this.storage = factory.getStore("funnels");
    }

    public static void putParam(String name, int index, String value, HashMap params) {
        // Only indices 1 to 20 with a non-null value are kept, the same range buildParamString
        // writes; a null name is stored but skipped later.
        if (value != null && index >= 1 && index <= 20) {
            params.put(index, new Pair(name, value));
        }
    }

    /**
     * Keys must be Integer and values Pair; anything else throws ClassCastException out
     * of this method. Example: index 2, "lvl", "5" gives "&spP2n=lvl&spP2=5", or
     * "&sspP2n=lvl&sspP2=5" with the prefix.
     */
    public static String buildParamString(Map params, boolean usePrefix) {
        String piParams = "";
        if (params == null) {
            return piParams;
        }
        Set<Map.Entry> entries = params.entrySet();

        for (Map.Entry entry : entries) {
            int index = (Integer) entry.getKey();
            String key = (String) ((Pair) entry.getValue()).first;
            String val = (String) ((Pair) entry.getValue()).second;
            // Out-of-range indices and null names or values are skipped silently, so a non-empty
            // map can still give an empty string.
            if (index >= 1 && index <= 20 && key != null && val != null) {
                if (!usePrefix) {
                    piParams = piParams + "&spP" + index + "n=" + ColorConverter.encode(key) + "&spP" + index + '=' + ColorConverter.encode(val);
                } else {
                    piParams = piParams + "&sspP" + index + "n=" + ColorConverter.encode(key) + "&sspP" + index + '=' + ColorConverter.encode(val);
                }
            }
        }

        return piParams;
    }

    public static String localeToString(Locale l) {
        if (l == null) {
            return null;
        } else {
            // Language and country are joined with an underscore, so en and US give en_US before
            // ColorConverter.convertValue; any slash in its result becomes a hyphen.
            String loc = StringConcat.concatAll(l.getLanguage(), "_", l.getCountry());
            return loc == null ? null : ColorConverter.convertValue("Locale", loc).replace('/', '-');
        }
    }

    public static String funnelKey(int eventIndex, String funnelName)
    {
        // Flag key for one step: step 3 of funnel signup gives f_e_isf_signup_3.
        return "f_e_isf_" + funnelName + "_" + eventIndex;
    }

    public final void recordStep(String funnelName, int eventIndex, String eventKey,
                            String paramKey1, String paramValue1,
                            String piName, HashMap piParams, int eventType) {
        HashMap params = null;
        // A single name/value pair becomes parameter index 1; if either part is null, no params
        // are passed.
        if (paramKey1 != null && paramValue1 != null) {
            params = new HashMap();
            params.put(1, new Pair(paramKey1, paramValue1));
        }

        this.recordFunnelEvent(funnelName, eventIndex, eventKey, params, piName, piParams,
                eventType);
    }

    /**
     * With a null funnel name no stored state is found, so nothing is reported, queued or sent.
     */
    public final void recordFunnelEvent(String funnelName, int eventIndex, String eventKey, Map params,
                                   String piName, Map piParams, int eventType) {
        String reportingHost = this.host;
        ServerInfo reportingServer = this.serverInfo;
        PrefsStore editorRef = this.storage;
        // stored state code mapped back to its state; 0 when none matches
        int eventStateCode = 0;
        if (funnelName != null) {
            try {
                // Scans the candidates from ChoiceMapper.values(4) for the one whose code equals
                // the stored int; no match or any exception leaves the state at 0, which blocks
                // everything below.
                int storedCode = editorRef.preferences.getInt("f_state_" + funnelName, 0);
                int[] states = ChoiceMapper.values(4);
                for (int stateCode : states) {
                    if (ChoiceMapper.code(stateCode) == storedCode) {
                        eventStateCode = stateCode;
                        break;
                    }
                }
            } catch (Exception ex) {
            }
        }

        // shouldReport gates both the callback event and all URL handling, sendNow picks an
        // immediate send over queueing, and isFunnelStart selects the start-flag rule.
        boolean shouldReport = true;
        boolean isFunnelStart;
        boolean sendNow;
        if (eventStateCode != 0) {
            ConfigProvider connectivity = this.funnelState;
            // Type 1 is accepted only in state 1; it moves the funnel to state 2 and flags this
            // step in one commit.
            if (eventType == 1) {
                if (eventStateCode == 1) {
                    this.saveFunnelState(2, eventIndex, funnelName);
                    // Follows current connectivity, so an offline start is queued instead of sent.
                    sendNow = connectivity.isConnected();
                    isFunnelStart = true;
                } else {
                    sendNow = false;
                    shouldReport = false;
                    isFunnelStart = false;
                }
            } else {
                // Type 2 is accepted only in state 2 and at most once per step index: the step
                // flag is committed before anything is sent, so a repeat with the same index is
                // dropped.
                if (eventType == 2) {
                    if (eventStateCode == 2) {
                        boolean eventSent = funnelName != null
                                && editorRef.preferences.getBoolean(funnelKey(eventIndex, funnelName), false);
                        if (!eventSent) {
                            if (funnelName != null) {
                                PrefsStore d = editorRef;
                                d.putBoolean(funnelKey(eventIndex, funnelName), true);
                                d.commit();
                            }
                            sendNow = connectivity.isConnected();
                        } else {
                            sendNow = false;
                            shouldReport = false;
                        }
                    } else {
                        sendNow = false;
                        shouldReport = false;
                    }
                } else if (eventType == 3 && eventStateCode == 2) {
                    // Type 3 is accepted only in state 2 and moves the funnel to state 3. A step not
                    // seen before is also flagged and reported; a repeated one only writes the state.
                    boolean eventSent = funnelName != null
                            && editorRef.preferences.getBoolean(funnelKey(eventIndex, funnelName), false);
                    if (!eventSent) {
                        this.saveFunnelState(3, eventIndex, funnelName);
                        sendNow = connectivity.isConnected();
                        shouldReport = true;
                    } else {
                        if (funnelName != null) {
                            String key = "f_state_" + funnelName;
                            PrefsStore d = editorRef;
                            d.putInt(ChoiceMapper.code(3), key);
                            d.commit();
                        }
                        sendNow = false;
                        shouldReport = false;
                    }
                } else {
                    sendNow = false;
                    shouldReport = false;
                }
                // Only type 1 counts as a funnel start.
                isFunnelStart = false;
            }
        } else {
            sendNow = false;
            shouldReport = false;
            isFunnelStart = false;
        }

        if (shouldReport) {
            ApplicationBase callback = this.reporter;
            if (callback != null) {
                try {
                    HashMap eventParams = new HashMap();
                    // Each param becomes p_<name> mapped to its value; the map keys are not
                    // range-checked here, unlike in the URL form.
                    if (params != null) {
                        Set<Map.Entry> entries = params.entrySet();

                        for (Map.Entry entry : entries) {
                            String key = (String) ((Pair) entry.getValue()).first;
                            String val = (String) ((Pair) entry.getValue()).second;
                            StringBuilder paramKey = new StringBuilder();
                            paramKey.append("p_");
                            paramKey.append(key);
                            eventParams.put(paramKey.toString(), val);
                        }
                    }

                    // Inner params are nested as one map under sp_<piName> and are left out
                    // entirely when piName is null.
                    if (piName != null) {
                        HashMap piParamsMap = new HashMap();
                        if (piParams != null) {
                            Set<Map.Entry> piEntries = piParams.entrySet();

                            for (Map.Entry entry : piEntries) {
                                String key = (String) ((Pair) entry.getValue()).first;
                                String val = (String) ((Pair) entry.getValue()).second;
                                piParamsMap.put(key, val);
                            }
                        }

                        eventParams.put("sp_" + piName, piParamsMap);
                    }

                    HashMap eventData = new HashMap();
                    String eventNum;
                    // Zero-pads the step number to five digits: 7 gives 00007, 42 gives 00042,
                    // 1234 gives 01234, and 12345 or more stays as it is.
                    if (eventIndex < 10) {
                        eventNum = "0000";
                        eventNum = eventNum + eventIndex;
                    } else if (eventIndex < 100) {
                        eventNum = "000";
                        eventNum = eventNum + eventIndex;
                    } else if (eventIndex < 1000) {
                        eventNum = "00";
                        eventNum = eventNum + eventIndex;
                    } else if (eventIndex >= 10000) {
                        eventNum = String.valueOf(eventIndex);
                    } else {
                        eventNum = "0";
                        eventNum = eventNum + eventIndex;
                    }

                    String eventNameKey = eventNum + '_' + eventKey;
                    eventData.put(eventNameKey, eventParams);
                    HashMap cbParams = new HashMap();
                    // Sent as {funnelName: {00007_eventKey: params}} under the funnels event; any
                    // exception while building or reporting is swallowed.
                    cbParams.put(funnelName, eventData);
                    callback.reportEventWithParams("funnels", cbParams);
                } catch (Exception ex) {
                }
            }
        }

        // The URL is built whenever host and serverInfo are set, but used only when shouldReport
        // is true, since sendNow is never true without it.
        if (this.host != null && this.serverInfo != null) {
            String uloc = "";
            String ucnt = "";
            String upiParams = "";
            // Either part may be null when its constructor locale was null, and the part is then
            // left out.
            String localePart = languageCode;
            if (localePart != null) {
                uloc = "&spLD=" + localePart;
            }

            localePart = countryCode;
            if (localePart != null) {
                ucnt = "&spLG=" + localePart;
            }

            String paramStr = buildParamString(params, false);
            if (piName != null) {
                String suffixParams = buildParamString(piParams, true);
                upiParams = StringConcat.concatAll("&seName=", piName, suffixParams);
            }

            // Step 3 named join of funnel signup gives funnel/<appId>/signup?eNum=3&eName=<encoded
            // join>, followed by the locale parts and both parameter strings.
            String url = new StringBuilder("funnel/").append(this.appId).append("/").append(funnelName).append("?eNum=")
                    .append(eventIndex).append("&eName=").append(ColorConverter.encode(eventKey)).append(uloc).append(ucnt).append(paramStr).append(upiParams).toString();
            // Port 443 selects https and any other port http; the address from RequestFactory and
            // the host come before the path.
            String scheme = "443".equals(reportingServer.getPort()) ? "https://" : "http://";
            url = StringConcat.concatAll(scheme,
                    RequestFactory.buildAddress(reportingServer.getIp(), reportingServer.getPort(),
                    reportingServer.getName()), reportingHost, url);
            if (sendNow) {
                // Queued URLs go out before the current one, so earlier steps reach the server
                // ahead of this one.
                this.flushPending(false);
                DispatchTask requester = this.requester;
                // A start URL goes out only while the f_ifes_ start flag is unset, and the flag is
                // committed before the request, so it stays set even if the request fails.
                if (isFunnelStart) {
                    if (!this.isFunnelSent(funnelName)) {
                        if (funnelName != null) {
                            String key = "f_ifes_" + funnelName;
                            PrefsStore pstr = editorRef;
                            pstr.putBoolean(key, true);
                            pstr.commit();
                        }
                        if (url != null && requester != null) {
                            try {
                                requester.loadRequest(url, null, false, false);
                            } catch (Exception ex) {
                            }
                        }
                    }
                } else if (this.isFunnelSent(funnelName) && url != null && requester != null) {
                    try {
                        requester.loadRequest(url, null, false, false);
                    } catch (Exception ex) {
                    }
                }
            } else if (shouldReport) {
                if (isFunnelStart) {
                    if (!this.isFunnelSent(funnelName)) {
                        if (funnelName != null) {
                            String key = "f_ifes_" + funnelName;
                            PrefsStore pstr = editorRef;
                            pstr.putBoolean(key, true);
                            pstr.commit();
                        }
                        this.queuePendingUrl(funnelName, url, isFunnelStart);
                    }
                } else if (this.isFunnelSent(funnelName)) {
                    this.queuePendingUrl(funnelName, url, isFunnelStart);
                }
            }
        }

    }

    public final boolean isFunnelSent(String funnelName)
    {
        // Set when a funnel's start URL was sent or queued; a null name counts as not sent.
        return funnelName == null ? false : this.storage.preferences.getBoolean("f_ifes_" + funnelName, false);
    }

    public final void saveFunnelState(int state, int eventIndex, String funnelName)
    {
        // A null name or state 0 writes nothing; otherwise the encoded state and the step flag
        // share one commit.
        if (funnelName != null && state != 0) {
            String funnelStateKey = "f_state_" + funnelName;
            int code = ChoiceMapper.code(state);
            PrefsStore prefs = this.storage;
            prefs.putInt(code, funnelStateKey);
            prefs.putBoolean(funnelKey(eventIndex, funnelName), true);
            prefs.commit();
        }

    }


    public final void queuePendingUrl(String funnelName, String url, boolean unique)
    {
        // Destinations are tried in order under the lock: pendingEvents once loaded, else the
        // retired backupEvents, else earlyEvents before any load.
        if (funnelName != null && url != null) {
            try {
                synchronized(this.lock) {
                    if (this.pendingEvents != null) {
                        List urls = (List)this.pendingEvents.get(funnelName);
                        // With unique set, a funnel that already has a list, even an empty one,
                        // gets nothing added.
                        if (unique) {
                            if (urls != null) {
                                return;
                            }

                            urls = new ArrayList();
                            urls.add(url);
                            this.pendingEvents.put(funnelName, urls);
                        } else if (urls == null) {
                            urls = new ArrayList();
                            urls.add(url);
                            this.pendingEvents.put(funnelName, urls);
                        } else {
                            urls.add(url);
                        }
                    } else if (this.backupEvents != null) {
                        // The retired map is revived with the new URL and persisted at once.
                        // persistPending re-enters the lock, which Java monitors allow, and
                        // retires the map again, so the saved JSON holds every URL the map still
                        // contains, not only this one. The unique flag is not consulted on this
                        // path.
                        try {
                            List backupUrls = (List)this.backupEvents.get(funnelName);
                            if (backupUrls == null) {
                                backupUrls = new ArrayList();
                                this.backupEvents.put(funnelName, backupUrls);
                            }

                            backupUrls.add(url);
                            this.pendingEvents = this.backupEvents;
                            this.backupEvents = null;
                            this.persistPending();
                        } catch (Exception e) {
                        }
                    } else {
                        // Before any load, URLs collect here in arrival order per funnel.
                        if (this.earlyEvents == null) {
                            this.earlyEvents = new HashMap();
                        }

                        List earlyUrls = (List)this.earlyEvents.get(funnelName);
                        if (earlyUrls == null) {
                            earlyUrls = new ArrayList();
                            this.earlyEvents.put(funnelName, earlyUrls);
                        }

                        earlyUrls.add(url);
                    }
                }
            } catch (Exception ex) {
            }
        }

    }

    public final void flushPending(boolean clear)
    {
        // Snapshots are taken under the lock and the requests are made after it is released, so
        // queueing from other threads is not held up by network calls.
        List pins = null;
        synchronized(this.lock) {
            if (this.pendingEvents == null) {
                return;
            }
            try {
                for (Object o : this.pendingEvents.entrySet()) {
                    Map.Entry p = (Map.Entry) o;
                    String fname = (String)p.getKey();
                    List urls = (List)p.getValue();
                    if (pins == null) {
                        pins = new ArrayList();
                    }

                    // Each list is copied because the map is cleared right after this loop.
                    ArrayList urlsCopy = new ArrayList(urls);
                    PendingFunnel p1 = new PendingFunnel();
                    p1.name = fname;
                    p1.urls = urlsCopy;
                    pins.add(p1);
                }
            } catch (Exception e) {
            }

            this.pendingEvents.clear();
            // With clear set, the emptied map is retired, so later URLs take queuePendingUrl's
            // revive-and-persist path until the next load.
            if (clear) {
                this.backupEvents = this.pendingEvents;
                this.pendingEvents = null;
            }
        }

        if (pins != null) {
            int size = pins.size();
            for (int i = 0; i < size; i++) {
                PendingFunnel p2 = (PendingFunnel) pins.get(i);
                String name = p2.name;

                ArrayList pUrls = p2.urls;
                int urlCount = pUrls.size();
                for (int u = 0; u < urlCount; u++) {
                    String url = (String) pUrls.get(u);
                    // Each URL is tried once; a failing request is swallowed and not queued again.
                    if (url != null && this.requester != null) {
                        try {
                            this.requester.loadRequest(url, null, false, false);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
    }

    public final void loadSavedFunnels()
    {
        // Quick exit when already loaded; the check is repeated under the lock below because the
        // read and parse run outside it and another thread may load in between.
        synchronized (lock) {
            if (pendingEvents != null) {
                return;
            }
        }
        Map entries = null;
        try {
            String savedJson = storage.preferences.getString("k_p_u_saved_funnels", null);
            if (savedJson != null) {
                Type type = new TypeToken<Map<String, List<String>>>() {}.getType();
                try {
                    // JSON that does not parse counts as no saved data, so a fresh empty map is
                    // used.
                    entries = (Map) gson.fromJson(savedJson, type);
                } catch (Exception e) {
                    entries = null;
                }
            }
            synchronized (lock) {
                if (pendingEvents != null) {
                    return;
                }
                // Only savedJson and earlyEvents feed the new pending map; the retired map is
                // dropped.
                backupEvents = null;
                if (entries != null) {
                    pendingEvents = entries;
                } else {
                    pendingEvents = new HashMap();
                }
                if (earlyEvents != null) {
                    Set<Map.Entry> entries2 = earlyEvents.entrySet();
                    // Early URLs for a funnel that was already restored are appended after the
                    // saved ones; otherwise the early list becomes the funnel's list.
                    for (Map.Entry entry : entries2) {
                        String funnel = (String)entry.getKey();
                        List urls = (List) entry.getValue();
                        if (urls != null) {
                            if (!pendingEvents.containsKey(funnel)) {
                                pendingEvents.put(funnel, urls);
                            } else {
                                List existingUrls = (List) pendingEvents.get(funnel);
                                if (existingUrls != null)
                                    existingUrls.addAll(urls);
                            }
                        }
                    }
                    earlyEvents.clear();
                    earlyEvents = null;
                }
            }
            // The saved copy is removed only after its URLs are in memory, and it is kept when
            // another thread finished loading first.
            if (savedJson != null) {
                PrefsStore editor = storage;
                editor.remove("k_p_u_saved_funnels");
                editor.commit();
            }
        } catch (Exception e) {}
    }

    public final void persistPending()
    {
        Map clone;
        synchronized (lock) {
            if (pendingEvents == null) {
                return;
            }
            // An empty map is retired without writing, so any existing saved value is left
            // unchanged.
            if (pendingEvents.isEmpty()) {
                backupEvents = pendingEvents;
                pendingEvents = null;
                return;
            }
            // Lists are copied so the JSON is built outside the lock from a snapshot that later
            // queueing into the retired map cannot change.
            clone = new HashMap();
            for (Map.Entry<String, List> stringListEntry : ((Map<String, List>)pendingEvents).entrySet()) {
                String name = (String) stringListEntry.getKey();
                List urls = (List) stringListEntry.getValue();
                ArrayList newList = new ArrayList(urls);
                clone.put(name, newList);
            }
            backupEvents = pendingEvents;
            pendingEvents = null;
        }
        String json = null;
        try {
            // A serialization failure writes nothing.
            json = gson.toJson(clone);
        } catch (Exception e2) {}
        if (json != null) {
            PrefsStore editor = storage;
            editor.putString("k_p_u_saved_funnels", json);
            editor.commit();
        }
    }
}
