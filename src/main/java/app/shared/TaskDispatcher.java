/*
 * Dispatches many unrelated callbacks through one class that stores a target object and an integer
 * kind. Most methods cast target to the one type they need. The methods with several uses (apply,
 * toTargetTime, c, execute and invoke) switch on kind, and any value without its own case falls to
 * the default branch. The work covers several areas: sending gzip-compressed JSON log requests
 * over HTTP, clearing and reading counters in a log database, forwarding player events to
 * listeners, turning parsed VAST results into ad creatives, and answering billing, input-method,
 * display and window-inset callbacks. The two final fields are the only shared state. The caller
 * that builds an instance must pair each kind with a target of the matching type, or the casts
 * throw ClassCastException.
 */
package app.shared;

import accessibility.ResultHandler;

import adloading.ErrorCallback;

import app.data.model.PlayerState;
import app.data.model.PlayerStateHolder;
import app.data.model.StateSnapshot;

import appconfig.ConfigProvider;

import billing.PurchaseListenerHolder;

import callbacks.MultiTaskCallback;

import app.collections.ImmutableList;
import app.collections.ListBuilder;
import app.collections.ListBuilderFactory;

import app.ads.rendering.TypedHolder;

import components.ExecutorHolder;
import components.ServiceFactory;

import config.ConfigSingleton;

import contentinfo.ContentInfoHolder;

import decoder.PlaybackInfo;

import encoding.EncodingException;

import events.PersistedEvent;

import eventstore.LogStore;

import extractor.SeekMapProvider;
import extractor.SeekMapTimeline;

import functions.CounterFunction;

import graphics.Insets2;

import heartbeat.AppHolder;
import heartbeat.DeviceDataManager;

import holders.RequestExecutor;

import items.ResultItem;

import jsonencoding.EncoderConfig;
import jsonencoding.JsonEncoder;

import listeners.ListenerBinder;

import logging.JsonParser;
import logging.LogRequest;

import media.ChunkSource;
import media.IntMath;

import mediautil.DebugLogger;
import mediautil.MathUtils;
import mediautil.TimeSource;

import metrics.DroppedEventsSummary;
import metrics.LogReason;

import mraid.bridge.ExecutorProvider;

import player.DeviceInfo;
import player.MediaMetadataHolder;
import player.PlayerHolder;
import player.PlayerListener;
import player.PlayerStateSnapshot;

import request.RequestOptions;

import results.ResultValue;

import scheduling.ScheduleItem;

import source.MediaItemInfo;
import source.TrackSelectionInfo;

import store.CursorCallback;

import streams.ReaderBridge;

import synchronization.ConnectionCallbacks;

import app.tasks.TaggedHolder;

import tasks.TaskListener;

import text.TextCues;

import trackselection.SelectionParameters;
import trackselection.TrackInfo;
import trackselection.TrackInfoFactory;

import tracks.TrackGroupList;

import transport.TransportRequest;
import transport.TransportResponse;

import transportlog.TransportLogger;

import video.FrameReleaseController;

import viewcompat.ClipDataBuilder;
import viewcompat.ContentCommitter;
import viewcompat.ContentInfoBuilder;
import viewcompat.InputMethodCompat;
import viewcompat.InsetsHost;
import viewcompat.LegacyContentInfoBuilder;

import android.content.ClipData;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.J1_2;
import androidx.appcompat.widget.M_2;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.p_2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.velvovik.adapters.exchange.rendering.models.e_2;
import com.velvovik.adapters.exchange.rendering.models.h_2;
import com.velvovik.adapters.exchange.rendering.sdk.c_2;
import com.velvovik.adapters.exchange.rendering.video.vast.n_2;
import com.velvovik.adapters.exchange.rendering.video.vast.r_2;
import com.velvovik.adapters.exchange.rendering.views.webview.j;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.jalvono.android.impl.billing.v7.BillingDataSource;
import com.jalvono.ftdunlim.PurchaseListener;

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable;
import io.appmetrica.analytics.location.impl.u_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Shared callback object; {@code kind} selects the behaviour of the callbacks that have several uses.
 */
public final class TaskDispatcher implements MultiTaskCallback, TrackInfoFactory, SeekMapProvider, ConnectionCallbacks,
        FunctionWithThrowable, ServiceFactory, TimeSource, PurchasesResponseListener, ListenerBinder, ResultHandler,
        TaskListener, ChunkSource, e_2, ContentCommitter {
    /**
     * Chooses the branch in the methods that switch on it; methods without a switch ignore it.
     * Cases exist for 3, 4, 5, 6, 9, 11 to 17 and 26, and every other value takes the default
     * branch of whichever switch is run.
     */
    public final int kind;
    /**
     * The object each callback works on. It is never reassigned, and its runtime type must fit the
     * cast the called method makes for the current kind.
     */
    public final Object target;

    /**
     * Only target and kind are stored; the snapshot argument is not kept.
     */
    public TaskDispatcher(StateSnapshot snapshot, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind at 18, which matches no case in invoke, so invoke takes its default branch and
     * copies the selection's data into the player state. Only selection is stored as target; the
     * other arguments are not kept.
     */
    public TaskDispatcher(StateSnapshot snapshot, MediaItemInfo mediaItem, TrackSelectionInfo selection,
            IOException error, boolean flag) {
        this.kind = 18;
        this.target = selection;
    }

    public TaskDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Posts one log request and returns status, redirect URL and wait time. The target must be a
     * TransportRequest, which supplies the read timeout and encoders. In request, c holds the URL,
     * b an optional key and d the LogRequest body. Connection failures while writing give a
     * made-up 500 and other write failures a made-up 400; exceptions after the body is sent reach
     * the caller.
     */
    public TransportResponse sendRequest(c_2 request) throws IOException {
        TransportRequest transportRequest = (TransportRequest) this.target;
        URL url = (URL) request.c;
        String tag = TransportLogger.tag("CctTransportBackend");
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        // openConnection does not contact the server; the first network traffic happens in
        // getOutputStream, which is why connection errors are caught around the write block.
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30000 ms, while the read timeout comes from the
        // TransportRequest target.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(transportRequest.readTimeout);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed here, so a 301, 302 or 307 comes back to the caller with its
        // Location as a URL to retry.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.8" + " android/");
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        // The key header is added only when request.b is non-null; with null the request goes out
        // without it.
        String str = (String) request.b;
        if (str != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", str);
        }
        // Resources close in reverse order, so the gzip stream closes first and writes its trailer
        // before the raw stream closes. The whole body is therefore complete before
        // getResponseCode is called below.
        try (OutputStream outputStream = httpURLConnection.getOutputStream();
                OutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
            TaggedHolder taggedHolder = transportRequest.encoderHolder;
            LogRequest logRequest = (LogRequest) request.d;
            // The writer is not a managed resource of the try, so its buffered characters reach
            // the gzip stream only through the flush after encoding; without that flush the body
            // could arrive empty or cut short.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gZIPOutputStream));
            EncoderConfig encoderConfig = (EncoderConfig) taggedHolder.value;
            // The encoder gets the object encoders, value encoders, fallback encoder and
            // null-skipping flag held by the target's EncoderConfig, so any change to those
            // settings changes every request sent through this target.
            JsonEncoder jsonEncoder = new JsonEncoder(writer, encoderConfig.objectEncoders,
                    encoderConfig.valueEncoders, encoderConfig.fallbackEncoder, encoderConfig.ignoreNulls);
            jsonEncoder.encode(logRequest);
            jsonEncoder.finish();
            jsonEncoder.jsonWriter.flush();
        } catch (ConnectException | UnknownHostException e) {
            TransportLogger.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new TransportResponse(500, null, 0L);
        } catch (EncodingException | IOException e2) {
            // Any other IOException during writing, as well as an EncodingException, is reported
            // as status 400 with no URL and zero wait.
            TransportLogger.error("CctTransportBackend", "Couldn't encode request, returning with 400", e2);
            return new TransportResponse(400, null, 0L);
        }
        // getResponseCode waits for the response headers. An IOException thrown here, or while
        // reading the body, is not caught and reaches the caller.
        int responseCode = httpURLConnection.getResponseCode();
        String statusTag = TransportLogger.tag("CctTransportBackend");
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode));
        }
        TransportLogger.debug("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        TransportLogger.debug("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
        // For the three redirect codes the Location header is turned into a URL, and the wait time
        // is 0.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            return new TransportResponse(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
        }
        // Every other status apart from 200, such as 404 or 503, returns its code with no URL and
        // zero wait.
        if (responseCode != 200) {
            return new TransportResponse(responseCode, null, 0L);
        }
        // The body is decompressed only when the response Content-Encoding header equals exactly
        // "gzip"; otherwise it is read as it arrives.
        try (InputStream inputStream = httpURLConnection.getInputStream();
                InputStream gZIPInputStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))
                        ? new GZIPInputStream(inputStream) : inputStream) {
            // Only nextRequestWaitMillis from the parsed JSON body is used; the rest of the body
            // is dropped.
            long waitMillis = JsonParser.parse(new BufferedReader(new InputStreamReader(gZIPInputStream))).nextRequestWaitMillis;
            return new TransportResponse(responseCode, null, waitMillis);
        }
    }

    /**
     * Appends each accepted item to the ListBuilder target. Any object that is not a ResultItem
     * fails the cast.
     */
    @Override
    public final void accept(Object obj) {
        ((ListBuilder) this.target).add((ResultItem) obj);
    }

    /**
     * With kind 9, passes the target and the incoming LocationManager to u_2.a and returns its
     * result. Every other kind ignores target and returns the input, checked by a cast to
     * ResultValue.
     */
    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 9:
                return u_2.a((u_2) this.target, (LocationManager) obj);
            default:
                return (ResultValue) obj;
        }
    }

    /** Converts a time in microseconds to a sample index clamped to the stream's samples. */
    @Override
    public long toTargetTime(long timeUs) {
        // Both branches compute timeUs * sampleRate / 1000000 and pass 0 and totalSamples - 1 as
        // bounds; they differ only in the helper used. Multiplying before dividing keeps
        // sub-second precision. For example, 1500000 µs at 44100 Hz gives 66150 before the bounds
        // are applied; with totalSamples 50000 the upper bound is 49999.
        switch (this.kind) {
            case 3: {
                SeekMapTimeline timeline = (SeekMapTimeline) this.target;
                return IntMath.constrain(timeUs * timeline.sampleRate / 1000000L, 0L, timeline.totalSamples - 1L);
            }
            default: {
                SeekMapTimeline timeline = (SeekMapTimeline) this.target;
                return MathUtils.constrain(timeUs * timeline.sampleRate / 1000000L, 0L, timeline.totalSamples - 1L);
            }
        }
    }

    /**
     * Reacts to an exposure change: with kind 26 it drives a player's visibility, and otherwise it
     * updates a creative's impression, its web view focus and its exposure report.
     */
    @Override
    public void c(com.velvovik.adapters.exchange.rendering.models.internal.e_2 exposure) {
        switch (this.kind) {
            case 26: {
                com.velvovik.adapters.exchange.api.rendering.d_2 player = (com.velvovik.adapters.exchange.api.rendering.d_2) this.target;
                boolean visible = exposure.b;
                // The auto-show path is taken only for a visible exposure while player.k is 2: it
                // sets k to 3, calls player.b.c(), logs and returns without calling f. A hidden
                // exposure, or any other state, reaches player.f(visible) instead.
                if (visible) {
                    int state = player.k;
                    if (state == 2) {
                        if (state == 2) {
                            player.k = 3;
                            player.b.c();
                        } else {
                            com.velvovik.adapters.exchange.a_2.b(2, "zs",
                                    "play() can't play ".concat(p_2.z(state)));
                        }
                        com.velvovik.adapters.exchange.a_2.b(2, "zs",
                                "handleVisibilityChange: auto show ".concat(p_2.z(player.k)));
                        return;
                    }
                }
                player.f(visible);
                return;
            }
            default: {
                h_2 creative = (com.velvovik.adapters.exchange.rendering.models.f_2) this.target;
                boolean visible = exposure.b;
                boolean impressionReady = exposure.c;
                com.velvovik.adapters.exchange.rendering.utils.exposure.a_2 exposureValue = exposure.a;
                // Fires the IMPRESSION event on every call where the impression-ready and visible
                // flags are both true; this branch itself keeps no record that it has already
                // fired.
                if (impressionReady && visible) {
                    com.velvovik.adapters.exchange.a_2.b(2, "zx", "Impression fired");
                    creative.c.a(com.velvovik.adapters.exchange.rendering.models.a_2.IMPRESSION);
                }
                ((com.velvovik.adapters.exchange.rendering.views.webview.e_2) creative.h)
                        .onWindowFocusChanged(visible);
                // The web view gets the visibility as a window focus change on every call, whether
                // or not it has changed.
                com.velvovik.adapters.exchange.rendering.views.webview.e_2 webView = (com.velvovik.adapters.exchange.rendering.views.webview.e_2) creative.h;
                j mraidView = webView.n;
                if (mraidView != null && mraidView.getMRAIDInterface() != null) {
                    com.velvovik.adapters.exchange.rendering.views.webview.mraid.e_2 bridge = webView.n.getMRAIDInterface().d;
                    String exposureString = exposureValue.toString();
                    // The exposure string is pushed to the page only when it differs from the last
                    // one stored in bridge.d.f, and that store is updated right after. Repeated
                    // identical exposures therefore cause one script call, not one per callback.
                    if (!TextUtils.equals(exposureString, (String) bridge.d.f)) {
                        bridge.a(String.format("mraid.onExposureChange('%1$s');", exposureString));
                        bridge.d.f = exposureString;
                    }
                }
                return;
            }
        }
    }

    /**
     * Builds one TrackInfo per track in the group, all sharing the SelectionParameters target, and
     * pairs track i with supports[i]. The supports array needs at least trackGroup.length entries
     * or indexing throws, and an empty group gives an empty list.
     */
    @Override
    public ImmutableList createTrackInfos(int rendererIndex, TrackGroupList trackGroup, int[] supports) {
        SelectionParameters parameters = (SelectionParameters) this.target;
        ListBuilder builder = ListBuilderFactory.newBuilder();
        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
            builder.add(new TrackInfo(rendererIndex, trackGroup, trackIndex, parameters, supports[trackIndex]));
        }
        return builder.build();
    }

    /**
     * Passes content committed by an input method to the M_2 target as a content-info payload,
     * returning false when the permission request fails.
     */
    public final boolean commitContent(TaggedHolder taggedHolder, int i, Bundle bundle) {
        M_2 m_2 = (M_2) this.target;
        int sdkInt = Build.VERSION.SDK_INT;
        // The permission step runs only on SDK 25 or later and only when the lowest bit of i is
        // set. In all other cases the caller's bundle, possibly null, is passed on unchanged.
        if (sdkInt >= 25 && (i & 1) != 0) {
            try {
                ((ContentInfoHolder) taggedHolder.value).requestPermission();
            } catch (Exception e) {
                // Returns false without building any content when requestPermission throws.
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }

            Parcelable parcelable = (Parcelable) ((ContentInfoHolder) taggedHolder.value).unwrap();
            if (bundle != null) {
                // Copies the caller's bundle before adding the extra, so the caller's Bundle is
                // never modified; with null a new empty one is used.
                bundle = new Bundle(bundle);
            } else {
                bundle = new Bundle();
            }

            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }

        ContentInfoHolder contentInfoHolder = (ContentInfoHolder) taggedHolder.value;
        // The clip holds a single item built from the content URI, labelled with the holder's
        // description.
        ClipData clipData = new ClipData(contentInfoHolder.getDescription(), new ClipData.Item(contentInfoHolder.getContentUri()));
        ContentInfoBuilder builder;
        // SDK 31 and later use ClipDataBuilder, and earlier versions fill a
        // LegacyContentInfoBuilder by hand; both are given the same clip and source value 2, so
        // both produce the same payload.
        if (sdkInt >= 31) {
            builder = new ClipDataBuilder(clipData, 2);
        } else {
            LegacyContentInfoBuilder legacyBuilder = new LegacyContentInfoBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clipData;
            legacyBuilder.source = 2;
        }

        builder.setLinkUri(contentInfoHolder.getLinkUri());
        builder.setExtras(bundle);

        // Returns true only when performReceiveContent returns null.
        return InputMethodCompat.performReceiveContent(m_2, builder.build()) == null;
    }

    /**
     * Runs one log-store job chosen by kind: 4 reads the dropped-event counters, 5 deletes old
     * events, and 6 clears the counters and stamps the upload time. Any other kind passes stored
     * events to a handler. Each database branch ends its transaction in a finally block, so an
     * exception rolls back and releases the database.
     */
    @Override
    public final Object execute() {
        switch (kind) {
            case 4: {
                LogStore logStore = (LogStore) target;
                // Starts the builder empty (null window and handler, empty content list, empty
                // namespace) so the cursor callback below has a known starting state to fill while
                // it reads the rows.
                RequestExecutor metricsBuilder = new RequestExecutor();
                metricsBuilder.window = null;
                metricsBuilder.content = new ArrayList<>();
                metricsBuilder.handler = null;
                metricsBuilder.namespace = "";
                HashMap map = new HashMap<>();
                SQLiteDatabase sQLiteDatabase = logStore.getDatabase();
                sQLiteDatabase.beginTransaction();
                DroppedEventsSummary droppedEventsSummary;
                try {
                    // The CursorCallback with variant 3 reads every log_source, reason and count
                    // row into the map and builder, and its result is returned as the summary.
                    // Reading inside a transaction gives the callback one consistent view of the
                    // table.
                    droppedEventsSummary = (DroppedEventsSummary) LogStore.tryWithCursor(sQLiteDatabase.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]),
                            new CursorCallback(logStore, map, metricsBuilder, 3));
                    sQLiteDatabase.setTransactionSuccessful();
                } finally {
                    sQLiteDatabase.endTransaction();
                }
                return droppedEventsSummary;
            }
            case 5: {
                LogStore logStore = (LogStore) target;
                // The cutoff is the clock time minus cleanUpAge. For example, with a time of
                // 700000000 and an age of 604800000 the cutoff is 95200000, and every event
                // stamped below it is removed.
                long cutoff = logStore.clock.getTime() - logStore.config.cleanUpAge;
                SQLiteDatabase sQLiteDatabase2 = logStore.getDatabase();
                sQLiteDatabase2.beginTransaction();
                try {
                    String[] strArr = {String.valueOf(cutoff)};
                    // Counts old events per transport before deleting them, using the same cutoff
                    // argument inside the same transaction, so the numbers recorded as
                    // MESSAGE_TOO_OLD match the rows the delete removes.
                    Cursor cursor = sQLiteDatabase2.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", strArr);
                    try {
                        while (cursor.moveToNext()) {
                            int count = cursor.getInt(0);
                            String transportName = cursor.getString(1);
                            logStore.recordDropped(count, LogReason.MESSAGE_TOO_OLD, transportName);
                        }
                    } finally {
                        // The cursor is closed in its own finally block, before the delete runs,
                        // even when recordDropped throws.
                        cursor.close();
                    }
                    int deleted = sQLiteDatabase2.delete("events", "timestamp_ms < ?", strArr);
                    sQLiteDatabase2.setTransactionSuccessful();
                    // Returns the number of deleted rows, boxed as an Integer; 0 means no event
                    // was older than the cutoff.
                    return deleted;
                } finally {
                    sQLiteDatabase2.endTransaction();
                }
            }
            case 6: {
                ScheduleItem scheduleItem = (ScheduleItem) target;
                LogStore logStore = (LogStore) scheduleItem.store;
                SQLiteDatabase database = logStore.getDatabase();
                database.beginTransaction();
                try {
                    // Both statements run in one transaction, so the counters are never cleared
                    // without the last_metrics_upload_ms time also being updated.
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + logStore.clock.getTime()).execute();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return null;
            }
            default: {
                RequestExecutor holder = (RequestExecutor) this.target;
                // The default branch runs CounterFunction(15) in a transaction on the store held
                // in holder.content, then passes each returned event to the handler's M with
                // arguments 1 and false, one at a time and in order.
                for (PersistedEvent event : (Iterable<PersistedEvent>) ((LogStore) holder.content).inTransaction(new CounterFunction(15))) {
                    ((c_2) holder.handler).M(event, 1, false);
                }
                return null;
            }
        }
    }

    /**
     * Sets the frame release timing from the display's refresh rate. At 60 Hz the duration is 1e9
     * / 60, truncated to 16666666 ns, and the offset is 80% of that, 16666666 * 80 / 100 =
     * 13333332 ns.
     */
    public final void onDisplayChanged(Display display) {
        FrameReleaseController frameReleaseController = (FrameReleaseController) this.target;
        if (display != null) {
            long durationNs = (long) (1000000000.0d / display.getRefreshRate());
            frameReleaseController.vsyncDurationNs = durationNs;
            frameReleaseController.vsyncOffsetNs = (durationNs * 80L) / 100L;
            return;
        }
        DebugLogger.warn("VideoFrameReleaseHelper", "Unable to query display refresh rate");
        // Without a display both fields get the same value, -9223372036854775807, which is
        // Long.MIN_VALUE + 1.
        frameReleaseController.vsyncDurationNs = -9223372036854775807L;
        frameReleaseController.vsyncOffsetNs = -9223372036854775807L;
    }

    /**
     * Turns an ad response into video and end-card creatives and starts loading them. The target's
     * b is the callback and d the configuration. Every failure ends in a single onError call on
     * that callback, and success hands the creatives to a new loader.
     */
    public final void onAdResponse(com.velvovik.adapters.exchange.rendering.models.internal.b_2 response) {
        c_2 request = (c_2) this.target;
        ErrorCallback callback = (ErrorCallback) request.b;
        com.velvovik.adapters.exchange.api.exceptions.b_2 responseError = response.b;
        if (responseError != null) {
            callback.onError(responseError);
            return;
        }
        com.velvovik.adapters.exchange.configuration.a_2 config = (com.velvovik.adapters.exchange.configuration.a_2) request.d;
        com.velvovik.adapters.exchange.rendering.parser.b_2[] parsers = response.c;
        com.velvovik.adapters.exchange.api.exceptions.b_2 failure;
        // Checks run in order: missing config, missing parsers, a parser count other than exactly
        // two, then either parser being null. The first one that fails decides the error message.
        if (config == null) {
            failure = new com.velvovik.adapters.exchange.api.exceptions.b_2("Successful ad response but has a null config to continue ");
        } else if (parsers == null) {
            failure = new com.velvovik.adapters.exchange.api.exceptions.b_2("Parsers results are null.");
        } else if (parsers.length != 2) {
            failure = new com.velvovik.adapters.exchange.api.exceptions.b_2("2 VAST result parsers are required");
        } else {
            com.velvovik.adapters.exchange.rendering.parser.b_2 videoParser = parsers[0];
            com.velvovik.adapters.exchange.rendering.parser.b_2 companionParser = parsers[1];
            if (videoParser != null && companionParser != null) {
                try {
                    videoParser.b(videoParser);
                    videoParser.h(videoParser);
                    videoParser.f(videoParser);
                    com.velvovik.adapters.exchange.rendering.video.vast.l_2 firstAd = (com.velvovik.adapters.exchange.rendering.video.vast.l_2) ((ArrayList) videoParser.e.c)
                            .get(0);
                    n_2 inLine;
                    com.velvovik.adapters.exchange.rendering.video.vast.k_2 errorElement;
                    String errorUrl;
                    // The error URL is taken only when the first ad, its c and that object's c are
                    // all present; otherwise it is null, and null is still added as the one entry
                    // of the AD_ERROR list.
                    if (firstAd != null && (inLine = firstAd.c) != null && (errorElement = inLine.c) != null) {
                        errorUrl = errorElement.c;
                    } else {
                        errorUrl = null;
                    }
                    String videoUrl = videoParser.d(videoParser);
                    String duration = companionParser.k(companionParser);
                    String skipOffset = companionParser.j(companionParser);
                    com.velvovik.adapters.exchange.rendering.video.vast.a_2 verification = com.velvovik.adapters.exchange.rendering.parser.b_2.m(companionParser);
                    // The parsed duration is compared with config.f * 1000; for example, with f =
                    // 30 any value above 30000 throws error code 6, which the catch below sends to
                    // the callback.
                    if (com.velvovik.adapters.exchange.rendering.utils.helpers.b_2.b(duration) > config.f * 1000) {
                        throw new com.velvovik.adapters.exchange.api.exceptions.b_2(6);
                    }
                    ConfigSingleton configSingleton = ConfigSingleton.getInstance();
                    // One TypedHolder and one configuration are shared by the video creative and
                    // the end card.
                    TypedHolder typedHolder = new TypedHolder(25, false);
                    com.velvovik.adapters.exchange.rendering.video.l_2 videoCreative = new com.velvovik.adapters.exchange.rendering.video.l_2(configSingleton,
                            typedHolder, config);
                    videoCreative.k = new HashMap<>();
                    videoCreative.l = companionParser.i(companionParser);
                    videoCreative.m = com.velvovik.adapters.exchange.rendering.utils.helpers.b_2.b(duration);
                    videoCreative.n = com.velvovik.adapters.exchange.rendering.utils.helpers.b_2.b(skipOffset);
                    videoCreative.p = verification;
                    String adId = ((com.velvovik.adapters.exchange.rendering.video.vast.l_2) ((ArrayList) videoParser.e.c)
                            .get(0)).e;
                    videoCreative.b = companionParser.g();
                    videoCreative.c = companionParser.a();
                    // Fills tracking URLs for every event value from the video parser first. The
                    // AD_IMPRESSION, AD_CLICK and AD_ERROR entries put afterwards replace what
                    // this loop stored for those keys, so this order matters.
                    for (com.velvovik.adapters.exchange.rendering.video.i_2 event : com.velvovik.adapters.exchange.rendering.video.i_2.values()) {
                        videoCreative.k.put(event, videoParser.p(event));
                    }
                    ArrayList impressionUrls = new ArrayList<>();
                    ArrayList impressions = videoParser.d;
                    int impressionCount = impressions.size();
                    for (int index = 0; index < impressionCount; index++) {
                        impressionUrls.add(((com.velvovik.adapters.exchange.rendering.video.vast.m_2) impressions.get(index)).c);
                    }
                    videoCreative.k.put(com.velvovik.adapters.exchange.rendering.video.i_2.AD_IMPRESSION, impressionUrls);
                    ArrayList clickUrls = new ArrayList<>();
                    ArrayList clicks = videoParser.c;
                    int clickCount = clicks.size();
                    for (int index = 0; index < clickCount; index++) {
                        clickUrls.add(((com.velvovik.adapters.exchange.rendering.video.vast.g_2) clicks.get(index)).c);
                    }
                    videoCreative.k.put(com.velvovik.adapters.exchange.rendering.video.i_2.AD_CLICK, clickUrls);
                    ArrayList errorUrls = new ArrayList<>();
                    errorUrls.add(errorUrl);
                    videoCreative.k.put(com.velvovik.adapters.exchange.rendering.video.i_2.AD_ERROR, errorUrls);
                    videoCreative.o = videoUrl;
                    ArrayList creatives = new ArrayList<>();
                    creatives.add(videoCreative);
                    com.velvovik.adapters.exchange.rendering.models.c_2 endCard = new com.velvovik.adapters.exchange.rendering.models.c_2(configSingleton,
                            typedHolder, config);
                    endCard.j = true;
                    // The companion comes from the companion parser's first ad. When it is null
                    // only the video creative is loaded, and videoCreative.j is set to true only
                    // when an end card is added.
                    com.velvovik.adapters.exchange.rendering.video.vast.h_2 companion = com.velvovik.adapters.exchange.rendering.parser.b_2.n(((com.velvovik.adapters.exchange.rendering.video.vast.l_2) ((ArrayList) companionParser.e.c)
                            .get(0)).c);
                    if (companion != null) {
                        com.velvovik.adapters.exchange.rendering.video.vast.k_2 clickTracking = companion.i;
                        com.velvovik.adapters.exchange.rendering.video.vast.k_2 clickThrough = companion.h;
                        int resourceType = com.velvovik.adapters.exchange.rendering.parser.b_2.o(companion);
                        // Resource type 1 or 2 copies ready-made markup from the companion. Type 3
                        // builds a centred image wrapped in a click-through link, and any other
                        // value leaves endCard.d unset.
                        if (resourceType == 1) {
                            endCard.d = companion.g.c;
                        } else if (resourceType == 2) {
                            endCard.d = companion.f.c;
                        } else if (resourceType == 3) {
                            endCard.d = "<div id=\"ad\" align=\"center\">\n<a href=\"" + clickThrough.c + "\">\n<img src=\""
                                    + (String) companion.e.c + "\"></a>\n</div>";
                        }
                        if (clickThrough != null) {
                            endCard.i = clickThrough.c;
                        }
                        if (clickTracking != null) {
                            ArrayList clickTrackingUrls = new ArrayList<>();
                            clickTrackingUrls.add(clickTracking.c);
                            endCard.e.put(com.velvovik.adapters.exchange.rendering.models.a_2.CLICK, clickTrackingUrls);
                        }
                        // Takes the first tracker whose event is "creativeView"; its URL becomes
                        // the end card's IMPRESSION tracking only when the b_2.d check accepts it.
                        ArrayList trackingEvents = companion.j;
                        r_2 creativeViewTracker = null;
                        if (trackingEvents != null) {
                            int trackerCount = trackingEvents.size();
                            for (int index = 0; index < trackerCount; index++) {
                                r_2 tracker = (r_2) trackingEvents.get(index);
                                if (tracker.c.equals("creativeView")) {
                                    creativeViewTracker = tracker;
                                    break;
                                }
                            }
                        }
                        if (creativeViewTracker != null) {
                            String trackerUrl = creativeViewTracker.d;
                            if (com.velvovik.adapters.exchange.rendering.utils.helpers.b_2.d(trackerUrl)) {
                                ArrayList trackerUrls = new ArrayList<>();
                                trackerUrls.add(trackerUrl);
                                endCard.e.put(com.velvovik.adapters.exchange.rendering.models.a_2.IMPRESSION, trackerUrls);
                            }
                        }
                        // A non-numeric companion.c or companion.d throws NumberFormatException,
                        // which the generic handler reports as a "Video failed" error.
                        endCard.b = Integer.parseInt(companion.c);
                        endCard.c = Integer.parseInt(companion.d);
                        endCard.a = new com.velvovik.adapters.exchange.configuration.a_2();
                        endCard.a.h = 2;
                        endCard.h = false;
                        creatives.add(endCard);
                        videoCreative.j = true;
                    }
                    try {
                        // The context comes from a weak reference, so get() returns null once the
                        // context has been collected; the loader is then built with null.
                        Context context = (Context) ((WeakReference) callback.contextRef).get();
                        J1_2 adView = (J1_2) callback.adView;
                        com.velvovik.adapters.exchange.rendering.loading.e_2 loader = new com.velvovik.adapters.exchange.rendering.loading.e_2(context,
                                creatives, null, adView, callback);
                        System.currentTimeMillis();
                        // The loader is stored on the callback before b() starts it, and an error
                        // of the SDK's own exception type from building or starting it goes to
                        // onError.
                        callback.loader = loader;
                        loader.b();
                    } catch (com.velvovik.adapters.exchange.api.exceptions.b_2 loadError) {
                        callback.onError(loadError);
                    }
                } catch (com.velvovik.adapters.exchange.api.exceptions.b_2 parseError) {
                    callback.onError(parseError);
                } catch (Exception e3) {
                    com.velvovik.adapters.exchange.a_2.a("zv", "Video failed with: " + e3.getMessage());
                    String message = "Video failed: " + e3.getMessage();
                    callback.onError(new com.velvovik.adapters.exchange.api.exceptions.b_2(message));
                }
                return;
            }
            // Reached only when exactly two parsers were given but one of them is null.
            failure = new com.velvovik.adapters.exchange.api.exceptions.b_2("One of parsers is null.");
        }
        callback.onError(failure);
    }

    /**
     * Closes the view through the DrawerLayout target only when DrawerLayout.n(view) is true and
     * i(view) is not 2, and returns whether it did.
     */
    @Override
    public final boolean canCloseDrawer(View view) {
        DrawerLayout drawerLayout = (DrawerLayout) this.target;
        if (DrawerLayout.n(view) && drawerLayout.i(view) != 2) {
            drawerLayout.c(view, true);
            return true;
        }
        return false;
    }

    /**
     * Kinds 11, 12, 14 and 15 pass the stored target to the matching PlayerListener method. Kinds
     * 16 and 17, and any other kind, write into the PlayerState passed in.
     */
    @Override
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 11:
                MediaMetadataHolder holder = (MediaMetadataHolder) this.target;
                PlayerListener listener = (PlayerListener) obj;
                listener.onMediaMetadataChanged(holder);
                return;
            case 12:
                TextCues cues = (TextCues) this.target;
                PlayerListener listener2 = (PlayerListener) obj;
                listener2.onCues(cues);
                return;
            case 13:
                PlayerHolder playerHolder = (PlayerHolder) this.target;
                PlayerListener listener3 = (PlayerListener) obj;
                // Kind 13 reads mediaMetadata from the held player when invoke runs, not when this
                // object was built, so every listener sees the player's metadata at that moment.
                listener3.onMediaMetadataChanged(playerHolder.player.mediaMetadata);
                return;
            case 14:
                Metadata metadata = (Metadata) this.target;
                PlayerListener listener4 = (PlayerListener) obj;
                listener4.onMetadata(metadata);
                return;
            case 15:
                DeviceInfo deviceInfo = (DeviceInfo) this.target;
                PlayerListener listener5 = (PlayerListener) obj;
                listener5.onDeviceInfoChanged(deviceInfo);
                return;
            case 16:
                PlayerStateSnapshot snapshot = (PlayerStateSnapshot) this.target;
                PlayerStateHolder stateHolder = (PlayerStateHolder) obj;
                PlayerState playerState = (PlayerState) stateHolder;
                playerState.lastSnapshot = snapshot;
                return;
            case 17:
                PlaybackInfo playbackInfo = (PlaybackInfo) this.target;
                PlayerStateHolder stateHolder2 = (PlayerStateHolder) obj;
                PlayerState state2 = (PlayerState) stateHolder2;
                // Adds to running totals rather than replacing them. For example, dropped counts
                // of 3 and then 2 from two calls leave droppedFrameTotal 5 higher, so invoking
                // twice with the same info counts it twice.
                state2.droppedFrameTotal += playbackInfo.droppedBufferCount;
                state2.renderedFrameTotal += playbackInfo.renderedBufferCount;
                return;
            default:
                TrackSelectionInfo trackSelectionInfo = (TrackSelectionInfo) this.target;
                PlayerStateHolder stateHolder3 = (PlayerStateHolder) obj;
                PlayerState playerState3 = (PlayerState) stateHolder3;
                // The default branch, reached by the kind 18 constructor, replaces the selection
                // data with the target's data.
                playerState3.selectionData = trackSelectionInfo.data;
                return;
        }
    }

    /**
     * Builds a DeviceDataManager from the container: the Context, the key from ConfigProvider, the
     * AppHolder and ExecutorProvider lookups, and an Executor that container.f resolves from the
     * ExecutorHolder target.
     */
    @Override
    public final Object createDeviceDataManager(com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers.a_2 container) {
        ExecutorHolder executorHolder = (ExecutorHolder) this.target;
        Context context = (Context) container.a(Context.class);
        ConfigProvider configProvider = (ConfigProvider) container.a(ConfigProvider.class);
        return new DeviceDataManager(context, configProvider.getKey(), container.c0(AppHolder.class),
                container.k(ExecutorProvider.class), (Executor) container.f(executorHolder));
    }

    @Override
    public final InsetsHost onApplyWindowInsets(View view, InsetsHost insets) {
        // Reads the insets for mask 647 and applies all four sides as padding on the frame layout
        // target, replacing any padding it had before.
        Insets2 f = insets.impl.getInsets(647);

        View frameLayout = (FrameLayout) this.target;
        frameLayout.setPadding(f.left, f.top, f.right, f.bottom);

        // Returns InsetsHost.CONSUMED in place of the incoming insets.
        return InsetsHost.CONSUMED;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        BillingDataSource billingDataSource = (BillingDataSource) this.target;
        // Response code 0 is the billing library's success code; only then is the list processed
        // against the known SKUs. Any other code only logs the debug message.
        if (billingResult.getResponseCode() != 0) {
            String errorMessage = "Problem getting purchases: " + billingResult.getDebugMessage();
            Log.e("TrivialDrive:BillingDataSource", errorMessage);
        } else {
            billingDataSource.processPurchaseList(list, billingDataSource.knownSkus);
        }
        // The listener is notified on both success and failure, with whatever getPurchases returns
        // at that point, so a failed query still reports the previously held purchases.
        PurchaseListenerHolder listenerHolder = billingDataSource.purchaseListener;
        ArrayList purchases = billingDataSource.getPurchases();
        ((PurchaseListener) listenerHolder).onPurchasesUpdated(purchases);
    }

    /**
     * Wraps the RequestOptions argument in a ReaderBridge stream, reads it as characters in the
     * platform default charset, and parses it as JSON with the Gson instance held in the
     * TypedHolder target, typed as Void.
     */
    @Override
    public final Object then(Object context) {
        TypedHolder typedHolder = (TypedHolder) this.target;
        RequestOptions taskExecutor = (RequestOptions) context;
        ReaderBridge readerBridge = new ReaderBridge();
        readerBridge.source = taskExecutor;
        return ((Gson) typedHolder.value).fromJson(new JsonReader(new InputStreamReader(readerBridge)), Void.class);
    }
}
