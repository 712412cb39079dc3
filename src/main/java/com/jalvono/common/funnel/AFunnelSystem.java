/*
 * Builds tracking URLs for funnel events and either sends them through an HTTP sender or queues
 * them per funnel id. Each URL carries the event number and name, the locale and up to twenty
 * indexed parameter pairs. trackFunnel reads a stored per-funnel state and the parametersMode to
 * choose between sending now, queueing, or dropping the event, and uses preference flags to
 * remember first events. Queued URLs sit in one of three maps guarded by lock: pendingEvents once
 * loaded, savedEvents after a save, and bufferedEvents before loadSavedFunnels has run.
 * loadSavedFunnels restores queued URLs from JSON in prefs, and saveFunnels writes them back.
 */
package com.jalvono.common.funnel;

import address.Hosts;

import com.adcolony.sdk.y_2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalvono.common.storage.ServerInfo;

import consent.ConsentState;

import http.HttpRequestSender;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import privacy.PrivacyConsent;

import request.RequestSender;

import settings.PrefsFactory;

import store.PrefsStore;

import text.StringCodec;

import tuple.KeyValue;

public final class AFunnelSystem {

    /**
     * Guards pendingEvents, savedEvents and bufferedEvents; enqueueUrl, flushPending,
     * loadSavedFunnels and saveFunnels hold it whenever they read or swap those maps.
     */
    public final Object lock = new Object();
    public final String appId;
    public final String language;
    public final String country;

    public final RequestSender requestSender;
    public final ConsentState consentGate;
    public final PrefsStore prefs;

    public final Gson gson;
    /**
     * Base path placed between the host and the "funnel/..." part; while path or serverInfo is
     * null, trackFunnel still updates preference flags but builds and sends no URL.
     */
    public String path;
    public ServerInfo serverInfo;
    /**
     * Funnel id to queued URLs; non-null only between loadSavedFunnels and the next saveFunnels or
     * flushPending(true).
     */
    public Map<String, List<String>> pendingEvents;
    /**
     * Holds the queue map after saveFunnels or flushPending(true) has parked it; enqueueUrl
     * appends to it, makes it pending again and saves at once.
     */
    public Map<String, List<String>> savedEvents;
    /**
     * Collects URLs while both other maps are null; loadSavedFunnels merges it into pendingEvents
     * and then drops it.
     */
    public HashMap bufferedEvents;

    public AFunnelSystem(String appId, Locale language, Locale country, HttpRequestSender requestSender, PrefsFactory prefsProvider, PrivacyConsent consentGate) {
        this.gson = new GsonBuilder().create();
        this.requestSender = requestSender;
        this.consentGate = consentGate;

        this.appId = StringCodec.sanitize(appId);
        this.language = localeParam(language);
        this.country = localeParam(country);
        // Every preference key used below ("f_state_", "f_e_isf_", "f_ifes_",
        // "k_p_u_saved_funnels") lives in this one store.
        this.prefs = prefsProvider.open("funnels");
    }

    /**
     * Turns an index-to-KeyValue map into query pairs, e.g. entry 3 with ("color", "red blue")
     * gives "&spP3n=color&spP3=red+blue", or uses the "sspP" prefix when isSecondary. Entries
     * outside 1..20, or with a null key or value, are skipped, and a null map gives "". Pair order
     * follows HashMap iteration. Keys must be Integer and values KeyValue of Strings, or the casts
     * throw.
     */
    public static String buildParams(HashMap allParams, boolean isSecondary) {
        String result = "";
        if (allParams != null) {
            for (Map.Entry p : (Set<Map.Entry>) allParams.entrySet()) {
                int index = (Integer) p.getKey();
                String key = (String) ((KeyValue) p.getValue()).key;
                String value = (String) ((KeyValue) p.getValue()).value;
                if (index < 1 || index > 20 || key == null || value == null) continue;
                if (!isSecondary) {
                    result += "&spP" + index + "n=" + encodeParam(key) + "&spP" + index + "=" + encodeParam(value);
                } else {
                    result += "&sspP" + index + "n=" + encodeParam(key) + "&sspP" + index + "=" + encodeParam(value);
                }
            }
        }
        return result;
    }

    /**
     * Encodes as UTF-8 form data, so a space becomes "+" and "&" becomes "%26"; null stays null,
     * and if the charset were refused the raw text is returned.
     */
    private static String encodeParam(String s) {
        if (s == null) return null;
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Joins language and country, e.g. "en" and "US" become "en_US", passes that to
     * StringCodec.encode under the "Locale" tag and replaces each '/' in the result with '-'.
     */
    public static String localeParam(Locale locale) {
        if (locale == null) return null;
        String lang = locale.getLanguage() + "_" + locale.getCountry();
        return StringCodec.encode("Locale", lang).replace('/', '-');
    }

    /**
     * Applies the same 1..20 range as buildParams and overwrites any entry already at that index.
     * A null name is still stored, but buildParams later skips that entry.
     */
    public static void putParam(HashMap params, int index, String name, String value) {
        if (value != null && index >= 1 && index <= 20) {
            params.put(index, new KeyValue<>(name, value));
        }
    }

    /**
     * Flag key for one event of one funnel, e.g. funnel "f1" and event 3 give "f_e_isf_f1_3".
     */
    public static String firstEventKey(int eventId, String funnelId) {
        return "f_e_isf_" + funnelId + "_" + eventId;
    }

    public final void track(String funnelId, int eventId, String level, int parametersMode) {
        trackWithSecondary(funnelId, eventId, level, null, null, null, null, parametersMode);
    }

    public final void trackWithParams(String funnelId, int eventId, String level, HashMap params, int parametersMode) {
        trackFunnel(funnelId, eventId, level, params, null, null, parametersMode);
    }

    /**
     * Wraps one parameter/value pair as index 1; if either is null, no primary parameters are
     * sent.
     */
    public final void trackWithSecondary(String funnelId, int eventId, String level, String parameter, String value, String secondaryName, HashMap secondaryParams, int parametersMode) {
        HashMap params = null;
        if (parameter != null && value != null) {
            params = new HashMap<Integer, KeyValue<String, String>>();
            params.put(1, new KeyValue<String, String>(parameter, value));
        }
        trackFunnel(funnelId, eventId, level, params, secondaryName, secondaryParams, parametersMode);
    }

    public final void trackFunnel(String funnelId, int eventId, String level, HashMap params, String secondaryName, HashMap secondaryParams, int parametersMode) {
        final String basePath = this.path;
        final ServerInfo serverInfo = this.serverInfo;
        final PrefsStore prefs = this.prefs;

        // Stored funnel state; 0 when missing or unreadable.
        int state;
        // The labeled block lets a match leave with state already set; a null funnelId, a failed
        // read or no match all fall through to state = 0.
        resolveState:
        {
            if (funnelId != null) {
                try {
                    int storedState = prefs.getInt("f_state_".concat(funnelId));
                    // Each value from y_2.e(4) is passed through y_2.d and compared with the
                    // stored int; the first match becomes state.
                    int[] states = y_2.e(4);
                    int length = states.length;
                    for (int index = 0; index < length; index++) {
                        state = states[index];
                        if (y_2.d(state) == storedState) {
                            break resolveState;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            state = 0;
        }

        boolean shouldSend = false;
        boolean shouldEnqueue = false;
        boolean isInsistentFirstEvent = false;

        // With state 0, shouldSend and shouldEnqueue stay false, so a URL may still be built but
        // it is neither sent nor queued.
        if (state != 0) {
            final ConsentState consentGate = this.consentGate;

            // Mode 1 acts only in state 1, and modes 2 and 3 only in state 2; any other
            // combination leaves all three flags false.
            if (parametersMode != 1) {
                if (parametersMode == 2) {
                    // Mode 2 passes each event id once per funnel: the flag is committed first, so
                    // repeats are dropped. With a null funnelId nothing is stored, so every call
                    // passes.
                    if (state == 2 && !(funnelId != null && prefs.getBoolean(firstEventKey(eventId, funnelId), false))) {
                        if (funnelId != null) {
                            prefs.putBoolean(firstEventKey(eventId, funnelId), true).commit();
                        }
                        // shouldEnqueue is set whatever the consent result, so an event without
                        // consent is queued rather than sent.
                        shouldSend = ((PrivacyConsent) consentGate).isGranted();
                        shouldEnqueue = true;
                    }
                } else if (parametersMode == 3 && state == 2) {
                    // Mode 3: an event already recorded only rewrites state 2 and goes nowhere; a
                    // new one writes the state and the flag in one commit.
                    if (funnelId != null && prefs.getBoolean(firstEventKey(eventId, funnelId), false)) {
                        prefs.putInt(2, "f_state_".concat(funnelId)).commit();
                    } else {
                        if (funnelId != null) {
                            prefs.putInt(2, "f_state_".concat(funnelId));
                            prefs.putBoolean(firstEventKey(eventId, funnelId), true);
                            prefs.commit();
                        }
                        shouldSend = ((PrivacyConsent) consentGate).isGranted();
                        shouldEnqueue = true;
                    }
                }
            } else if (state == 1) {
                // Mode 1 marks an insistent first event; the "f_ifes_" flag below lets it out at
                // most once per funnel.
                if (funnelId != null) {
                    prefs.putInt(1, "f_state_".concat(funnelId));
                    prefs.putBoolean(firstEventKey(eventId, funnelId), true);
                    prefs.commit();
                }
                shouldSend = ((PrivacyConsent) consentGate).isGranted();
                shouldEnqueue = true;
                isInsistentFirstEvent = true;
            }
        }

        // Example: appId "a", funnel "f", event 2, level "start" and language "x" give
        // "funnel/a/f?eNum=2&eName=start&spLD=x", then the parameter pairs. secondaryName is
        // appended unencoded, followed by its own "sspP" pairs.
        if (this.path != null && this.serverInfo != null) {
            String urlParams =
                    "funnel/" + appId + "/" + funnelId + (("?eNum=" + eventId) + ("&eName=" + encodeParam(level)))
                            + ((language != null) ? ("&spLD=" + language) : (""))
                            + ((country != null) ? ("&spLG=" + country) : (""))
                            + buildParams(params, false)
                            + ((secondaryName != null) ? ("&seName=" + secondaryName + buildParams(secondaryParams, true)) : (""));

            // Hosts.format builds the host part from the server's ip, port and name, and basePath
            // sits between it and urlParams.
            String url = "http://" + Hosts.format(serverInfo.getIp(), serverInfo.getPort(), serverInfo.getName()) + basePath + urlParams;

            if (shouldSend) {
                // flushPending(false) empties pendingEvents but leaves it non-null, so later
                // events still queue there.
                flushPending(false);
                RequestSender sender = requestSender;
                // The "f_ifes_" flag is committed before sending, so a failed send is not retried.
                // Other events of the funnel are sent only once that flag exists.
                if (isInsistentFirstEvent) {
                    if (!hasSentIfes(funnelId)) {
                        if (funnelId != null) {
                            prefs.putBoolean("f_ifes_".concat(funnelId), true).commit();
                        }
                        if (url != null && sender != null) {
                            // A failed send is swallowed and the URL is not queued.
                            try {
                                ((HttpRequestSender) sender).send(url, null, false, false);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else if (hasSentIfes(funnelId) && url != null && sender != null) {
                    try {
                        ((HttpRequestSender) sender).send(url, null, false, false);
                    } catch (Exception ignored) {
                    }
                }
            } else if (shouldEnqueue) {
                // Without consent the same "f_ifes_" gating applies, but the URL is queued instead
                // of sent.
                if (isInsistentFirstEvent) {
                    if (!hasSentIfes(funnelId)) {
                        if (funnelId != null) {
                            prefs.putBoolean("f_ifes_".concat(funnelId), true).commit();
                        }
                        enqueueUrl(funnelId, url, isInsistentFirstEvent);
                    }
                } else if (hasSentIfes(funnelId)) {
                    enqueueUrl(funnelId, url, isInsistentFirstEvent);
                }
            }
        }
    }

    /**
     * False for a null id or when the flag was never written.
     */
    public final boolean hasSentIfes(String funnelId) {
        if (funnelId == null) return false;
        return prefs.getBoolean("f_ifes_" + funnelId, false);
    }

    /**
     * The target map depends on load state: pendingEvents after loading, savedEvents after a save,
     * otherwise bufferedEvents until loadSavedFunnels runs. In pendingEvents an insistent
     * first-event URL is added only when the funnel has no list yet; the other two maps always
     * append.
     */
    public final void enqueueUrl(String funnelId, String url, boolean isInsistentFirstEvent) {
        if (funnelId == null || url == null) return;
        try {
            synchronized (lock) {
                if (pendingEvents != null) {
                    List<String> urls = pendingEvents.get(funnelId);
                    if (isInsistentFirstEvent) {
                        if (urls == null) {
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(url);
                            pendingEvents.put(funnelId, list);
                        }
                    } else {
                        if (urls == null) {
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(url);
                            pendingEvents.put(funnelId, list);
                        } else {
                            urls.add(url);
                        }
                    }
                } else if (savedEvents != null) {
                    try {
                        List<String> urls = savedEvents.get(funnelId);
                        if (urls == null) {
                            ArrayList<String> list = new ArrayList<String>();
                            savedEvents.put(funnelId, list);
                            urls = list;
                        }
                        urls.add(url);
                        // Making the map pending again lets saveFunnels serialize it with the new
                        // URL, after which saveFunnels parks it back in savedEvents.
                        pendingEvents = savedEvents;
                        savedEvents = null;
                        saveFunnels();
                    } catch (Exception ignored) {
                    }
                } else {
                    if (bufferedEvents == null) {
                        bufferedEvents = new HashMap();
                    }
                    List<String> urls = (List<String>) bufferedEvents.get(funnelId);
                    if (urls == null) {
                        ArrayList<String> list = new ArrayList<String>();
                        urls = list;
                        bufferedEvents.put(funnelId, list);
                    }
                    urls.add(url);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Under the lock, copies each funnel's URLs into a PendingBatch and clears pendingEvents. With
     * f true the emptied map is parked in savedEvents and pendingEvents becomes null, so later
     * enqueues take the savedEvents path. Returns at once when nothing is loaded.
     */
    public final void flushPending(boolean f) {
        List<PendingBatch> batches;
        synchronized (lock) {
            if (pendingEvents == null) return;
            batches = null;
            try {
                for (Map.Entry<String, List<String>> entry : pendingEvents.entrySet()) {
                    String funnelId = entry.getKey();
                    List<String> urls = entry.getValue();
                    if (batches == null) {
                        batches = new ArrayList<PendingBatch>();
                    }
                    // Each list is copied so a batch shares no list with the map.
                    batches.add(new PendingBatch(funnelId, new ArrayList<String>(urls)));
                }
            } catch (Exception ignored) {
            }
            pendingEvents.clear();
            if (f) {
                savedEvents = pendingEvents;
                pendingEvents = null;
            }
        }
        if (batches != null) {
            // Collected batches are not dispatched here.
            for (PendingBatch batch : batches) {
                String funnelId = batch.funnelId;
                for (String url : batch.urls) {
                }
            }
        }
    }

    /**
     * Returns early if already loaded, parses the JSON outside the lock, then checks again under
     * the lock because another thread may have loaded in between. JSON that fails to parse leaves
     * an empty map.
     */
    public final void loadSavedFunnels() {
        synchronized (lock) {
            if (pendingEvents != null) return;
        }
        try {
            String json = prefs.getString("k_p_u_saved_funnels", null);
            Map<String, List<String>> saved = null;
            if (json != null) {
                Type type = new TypeToken<Map<String, List<String>>>() {
                }.getType();
                try {
                    saved = (Map<String, List<String>>) gson.fromJson(json, type);
                } catch (Exception ignored) {
                }
            }
            synchronized (lock) {
                if (pendingEvents != null) return;
                savedEvents = null;
                if (saved != null) {
                    pendingEvents = saved;
                } else {
                    pendingEvents = new HashMap<String, List<String>>();
                }
                if (bufferedEvents != null) {
                    // For a funnel already in the saved data, buffered URLs go after the saved
                    // ones; any other funnel takes the buffered list itself.
                    for (Object o : bufferedEvents.entrySet()) {
                        Map.Entry entry = (Map.Entry) o;
                        String funnelId = (String) entry.getKey();
                        List<String> bufferedUrls = (List<String>) entry.getValue();
                        if (bufferedUrls == null) continue;
                        if (!pendingEvents.containsKey(funnelId)) {
                            pendingEvents.put(funnelId, bufferedUrls);
                        } else {
                            List<String> existing = pendingEvents.get(funnelId);
                            if (existing != null) {
                                existing.addAll(bufferedUrls);
                            }
                        }
                    }
                    bufferedEvents.clear();
                    bufferedEvents = null;
                }
            }
            // The stored JSON is removed once read, even if parsing failed, so the same URLs are
            // not restored twice; saveFunnels writes it again.
            if (json != null) {
                prefs.remove("k_p_u_saved_funnels")
                        .commit();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Under the lock, copies the lists, parks the map in savedEvents and sets pendingEvents to
     * null, then serializes the copy outside the lock. An empty map is only parked, and the stored
     * JSON is left as it was.
     */
    public final void saveFunnels() {
        String json = null;
        HashMap<String, ArrayList<String>> copy = null;
        synchronized (lock) {
            if (pendingEvents == null) return;
            if (pendingEvents.isEmpty()) {
                savedEvents = pendingEvents;
                pendingEvents = null;
                return;
            }
            copy = new HashMap<String, ArrayList<String>>();
            for (Map.Entry<String, List<String>> entry : pendingEvents.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
            }
            savedEvents = pendingEvents;
            pendingEvents = null;
        }
        try {
            json = gson.toJson(copy);
        } catch (Exception ignored) {
        }
        if (json != null) {
            prefs.putString("k_p_u_saved_funnels", json)
                    .commit();
        }
    }

    /**
     * Funnel id paired with a copy of its URLs, built by flushPending.
     */
    public static final class PendingBatch {
        public final String funnelId;
        public final List<String> urls;

        public PendingBatch(String funnelId, ArrayList urls) {
            this.funnelId = funnelId;
            this.urls = urls;
        }
    }
}
