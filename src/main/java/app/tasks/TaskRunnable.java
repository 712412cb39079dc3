/*
 * Runs one of several unrelated jobs, chosen by the final kind code set at construction, on
 * whatever thread executes it. The four untyped slots owner, target, extra and payload carry that
 * job's inputs, and each branch of run() casts them back to the types its constructor or caller
 * stored, so a mismatched slot fails with ClassCastException. The jobs cover opening a local file
 * as a stream response, recording work progress inside a database transaction, dispatching MRAID
 * ad events and two-part expands, the tell-dialog feedback path, starting a non-blocking socket
 * connect, closing a cascading menu, timing out a request, and finishing or aborting a session.
 * The MRAID event job can queue a further kind-2 task on the main looper.
 */
package app.tasks;

import ads.AdCallback;
import app.ads.rendering.TypedHolder;
import app.ads.rendering.WorkRunner;
import callbacks.EventCallback;
import client.ClientContext;
import client.ErrorSource;
import client.RequestSession;
import client.StreamResponse;
import com.velvovik.adapters.exchange.rendering.views.webview.j;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.template.AdTemplate;
import com.yandex.mobile.ads.impl.Z2_2;
import common.TaskHolder;
import connection.ConnectionState;
import core.AppHolder;
import executor.RequestExecutor;
import futures.WorkCompleter;
import http.RequestData;
import http.RequestState;
import http.ResponseResult;
import interstitials.InterstitialHolder;
import io.IoUtils;
import links.LinkOpener;
import listeners.CompletionListener;
import locator.AppLocator;
import menu.CascadingMenuEntry;
import menu.MenuCallback;
import network.BufferList;
import network.ConnectFuture;
import network.ConnectionStream;
import network.FileStream;
import network.NetworkLoop;
import network.PopupHolder;
import responders.PendingCall;
import workspec.ProgressInsertAdapter;
import workspec.WorkProgress;
import workspec.WorkSpecInfo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.widget.J1_2;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.r_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch of run() and never changes. Any value without its own case, including 8,
     * falls to the default branch that finishes a session.
     */
    public final int kind;
    /**
     * The four slots below hold different types per kind. Each constructor shows which argument
     * lands in which slot, and run() reads them back only by cast.
     */
    public Object owner;
    public Object target;
    public Object extra;
    public Object payload;

    /**
     * Kind 2 leaves every slot null. The caller must set payload to a WeakReference to the
     * creative, owner to the event data, target to the view and extra to the callback before
     * posting it, as the expand event of kind 3 does.
     */
    public TaskRunnable() {
        kind = 2;
    }

    /**
     * Holder, host and message target are kept through weak references so a queued task does not
     * keep them reachable. run() logs and returns when the creative or host has been collected,
     * while the event data is held strongly because the dispatch needs it.
     */
    public TaskRunnable(com.velvovik.adapters.exchange.rendering.models.f_2 holder, j host,
                        com.velvovik.adapters.exchange.rendering.models.internal.a_2 creative,
                        com.velvovik.adapters.exchange.rendering.views.webview.mraid.e_2 msgEvent) {
        kind = 3;
        this.payload = new WeakReference<>(holder);
        this.owner = new WeakReference<>(host);
        this.target = new WeakReference<>(msgEvent);
        this.extra = creative;
    }

    /**
     * Generic form where the caller picks the kind and must pass arguments of the types that
     * branch casts to. For example, kind 5 expects a ConnectFuture as response, a ConnectionState
     * as engine, an InetSocketAddress as session and a NetworkLoop as extraValue.
     */
    public TaskRunnable(Object extraValue, Object response,
                        Object engine, Object session, int kind) {
        this.kind = kind;
        this.extra = extraValue;
        this.payload = response;
        this.owner = engine;
        this.target = session;
    }

    /**
     * Kind 0 serves a local file request: the handler receives the stream and the session receives
     * the response.
     */
    public TaskRunnable(RequestData data, ClientContext engine,
                        ResponseHandler response, RequestSession session) {
        kind = 0;
        this.payload = data;
        this.owner = engine;
        this.target = response;
        this.extra = session;
    }

    /**
     * Kind 7 times out a request. run() cancels the call held by the request state and completes
     * the result with a TimeoutException.
     */
    public TaskRunnable(RequestExecutor client, RequestState call,
                        ResponseResult holder, RequestData payload,
                        TaggedHolder response) {
        kind = 7;
        this.owner = call;
        this.target = holder;
        this.payload = payload;
        this.extra = response;
    }

    /**
     * Kind 8 finishes a session. owner holds the value passed as the successful result when no
     * exception is given and the source's context is alive.
     */
    public TaskRunnable(ErrorSource engine, RequestSession session,
                        Exception exception, Object listener) {
        kind = 8;
        this.target = engine;
        this.extra = session;
        this.payload = exception;
        this.owner = listener;
    }

    @Override
    public final void run() {
        // Only kind 4 reads this; it is the tell count stored when the config lookup fails.
        int i = 1;
        switch (kind) {
            case 0: {
                RequestData requestData = (RequestData) payload;
                // Converting through the string form gives a java.net.URI for the File
                // constructor. That constructor throws IllegalArgumentException unless the URI is
                // absolute, hierarchical, uses the file scheme and has no authority, query or
                // fragment.
                URI uri = URI.create(requestData.uri.toString());
                File file = new File(uri);
                NetworkLoop loop = (NetworkLoop) ((ClientContext) owner).executor.loop;
                FileStream stream = new FileStream();
                stream.buffers = new BufferList();
                TaskHolder startTask = new TaskHolder(stream, 25);
                stream.loop = loop;
                stream.file = file;
                // The stream starts unpaused only when already on the loop thread, and only then
                // is the start task posted. From any other thread it stays paused and nothing is
                // queued here.
                boolean onLoopThread = loop.thread == Thread.currentThread();
                stream.paused = !onLoopThread;
                if (onLoopThread) {
                    loop.post(startTask);
                }
                ((ResponseHandler) target).complete(null, stream, null);
                RequestSession session = (RequestSession) extra;
                // File.length() returns 0 when the file is missing or unreadable, so a missing
                // file yields a zero-length response here rather than an error.
                long length = file.length();
                session.onResponse(null, new StreamResponse(stream, length, 2, null, (RequestData) payload));
                break;
            }

            case 1: {
                WorkCompleter workCompleter = (WorkCompleter) target;
                UUID requestId = (UUID) payload;
                // The UUID's string form is the key used both to look up the work spec and to tag
                // the stored progress.
                String workSpecId = requestId.toString();
                r_2 logger = r_2.c();
                String str = WorkRunner.TAG;
                androidx.work.i_2 progress = (androidx.work.i_2) owner;
                logger.a(str, "Updating progress for " + requestId + " (" + progress + ")");
                WorkRunner workRunner = (WorkRunner) extra;
                WorkDatabase workDatabase = workRunner.database;
                // The outer transaction covers the spec lookup and the progress insert.
                // endTransaction in the finally block commits only if setTransactionSuccessful was
                // reached, so any exception rolls it back.
                workDatabase.beginTransaction();
                try {
                    WorkSpecInfo workSpec = workDatabase.h().h(workSpecId);
                    // The message treats a missing spec as work that already signalled completion.
                    // Throwing routes into the catch below, which fails the completer instead of
                    // completing it.
                    if (workSpec == null) {
                        throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                    }
                    // Progress is stored only for state 2, which the else-branch log calls
                    // RUNNING. Any other state is logged, and the completer is still completed
                    // with null.
                    if (workSpec.state == 2) {
                        WorkProgress workProgress = new WorkProgress(workSpecId, progress);
                        RequestExecutor progressDao = workDatabase.g();
                        WorkDatabase_Impl progressDatabase = (WorkDatabase_Impl) progressDao.database;
                        // The insert runs in its own begin/end pair, so a failed insert ends that
                        // transaction before the exception reaches the outer catch.
                        progressDatabase.assertNotSuspendingTransaction();
                        progressDatabase.beginTransaction();
                        try {
                            ((ProgressInsertAdapter) progressDao.insertAdapter).insert(workProgress);
                            progressDatabase.setTransactionSuccessful();
                        } finally {
                            progressDatabase.endTransaction();
                        }
                    } else {
                        r_2.c().g(str, "Ignoring setProgressAsync(...). WorkSpec (" + workSpecId + ") is not in a RUNNING state.");
                    }
                    // Completion is signalled before the outer transaction is marked successful;
                    // the commit itself happens in the finally block.
                    workCompleter.complete(null);
                    workDatabase.setTransactionSuccessful();
                } catch (Throwable th) {
                    // Every failure, including the missing-spec case, is logged and passed to the
                    // completer through fail.
                    r_2.c().b(WorkRunner.TAG, "Error updating Worker progress", th);
                    workCompleter.fail(th);
                } finally {
                    workDatabase.endTransaction();
                }
                break;
            }

            case 2: { // second part of a two-part expand, loaded into a new web view
                com.velvovik.adapters.exchange.rendering.models.internal.a_2 eventData =
                        (com.velvovik.adapters.exchange.rendering.models.internal.a_2) owner;
                AdCallback adsManager = (AdCallback) extra;
                j view = (j) target;
                // The creative may have been collected while this task waited in the main-thread
                // queue; then only a log entry is made.
                com.velvovik.adapters.exchange.rendering.models.f_2 creative =
                        (com.velvovik.adapters.exchange.rendering.models.f_2) ((WeakReference<?>) payload).get();
                if (creative == null) {
                    com.velvovik.adapters.exchange.a_2.a("ze", "HTMLCreative object is null");
                } else {
                    Context context = view.getContext();
                    J1_2 listener = (J1_2) adsManager.listener;
                    com.velvovik.adapters.exchange.rendering.views.webview.d_2 twoPartView =
                            new com.velvovik.adapters.exchange.rendering.views.webview.d_2(context, listener);
                    // The new container keeps a reference to the web view that raised the expand.
                    twoPartView.setOldWebView(view);
                    String url = eventData.b;
                    // -1 by -1 is MATCH_PARENT in both directions, so the second part fills its
                    // container.
                    twoPartView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                    com.velvovik.adapters.exchange.rendering.views.webview.h_2 webView =
                            new com.velvovik.adapters.exchange.rendering.views.webview.h_2(twoPartView.c);
                    webView.n = false;
                    webView.i = twoPartView;
                    webView.g = twoPartView;
                    webView.b();
                    twoPartView.i = webView;
                    webView.setJSName("twopart");
                    String initString = (String) com.velvovik.adapters.exchange.rendering.sdk.c_2
                            .U(twoPartView.i.getContext()).b;
                    com.velvovik.adapters.exchange.rendering.views.webview.h_2 loadedView = twoPartView.i;
                    loadedView.c(loadedView, initString);
                    twoPartView.i.loadUrl(url);
                    // The creative is linked both ways: the container delegates to it, and two of
                    // the creative's fields now point at the container, overwriting whatever they
                    // held.
                    twoPartView.setWebViewDelegate(creative);
                    twoPartView.setCreative(creative);
                    creative.h = twoPartView;
                    creative.k = twoPartView;
                    view.getMraidListener().a();
                    // This mirrors the one-part expand in kind 3. An empty URL opens the old view
                    // fullscreen; any other URL is passed on as the event of the new MRAID web
                    // view.
                    if (TextUtils.isEmpty(eventData.b)) {
                        adsManager.openFullscreen(view, false, eventData, new Z2_2(false, view));
                    } else {
                        twoPartView.getMraidWebView().setMraidEvent(eventData);
                    }
                }
                break;
            }

            case 3: {
                com.velvovik.adapters.exchange.rendering.models.f_2 creative =
                        (com.velvovik.adapters.exchange.rendering.models.f_2) ((WeakReference<?>) payload).get();
                j view = (j) ((WeakReference<?>) owner).get();
                // If either weak reference was cleared, the task returns early and the message
                // target after the switch is not notified.
                if (creative == null || view == null) {
                    com.velvovik.adapters.exchange.a_2.b(2, "zv", "Unable to pass event to handler. HtmlCreative or webviewBase is null");
                    return;
                }
                com.velvovik.adapters.exchange.rendering.models.internal.a_2 eventData =
                        (com.velvovik.adapters.exchange.rendering.models.internal.a_2) extra;
                // The callback is created lazily on the first event and cached on the creative.
                // The helpers stored on it (resizer, link opener, calendar handler, picture
                // storer) therefore persist across later events.
                if (creative.j == null) {
                    creative.j = new AdCallback(creative.g);
                }
                AdCallback adsManager = creative.j;
                com.velvovik.adapters.exchange.rendering.views.webview.e_2 jsWebView = creative.k;
                J1_2 iAdsCache = (J1_2) adsManager.listener;
                // Event names without a case fall through with no action, but the message target
                // is still notified after the switch.
                switch (eventData.a) {
                    case "close": {
                        // Close and unload share this call on the listener; unload also passes the
                        // creative on.
                        iAdsCache.b(view);
                        break;
                    }
                    case "resize": {
                        // The resize helper is built once per callback from the view's context and
                        // MRAID interface.
                        if (((com.velvovik.adapters.exchange.rendering.mraid.methods.i_2) adsManager.resizer) == null) {
                            adsManager.resizer = new com.velvovik.adapters.exchange.rendering.mraid.methods.i_2(
                                    view.getContext(), view.getMRAIDInterface(), view, iAdsCache);
                        }
                        com.velvovik.adapters.exchange.rendering.mraid.methods.i_2 resizeInteractor =
                                (com.velvovik.adapters.exchange.rendering.mraid.methods.i_2) adsManager.resizer;
                        com.velvovik.adapters.exchange.rendering.views.webview.mraid.b_2 mraidInterface = resizeInteractor.d;
                        String state = (String) mraidInterface.g.e;
                        // Resizing is skipped in loading, hidden or empty states and reported to
                        // the ad as an error when already expanded. Any other state proceeds.
                        if (TextUtils.isEmpty(state) || state.equals("loading") ||
                                state.equals("hidden")) {
                            com.velvovik.adapters.exchange.a_2.b(2, "Resize", "resize: Skipping. Wrong container state: " + state);
                        } else if (state.equals("expanded")) {
                            mraidInterface.f("resize_when_expanded_error", "resize");
                        } else {
                            // The view's current layout params are saved on the MRAID interface
                            // before resize properties are requested with the helper's callback
                            // object.
                            mraidInterface.l = resizeInteractor.c.getLayoutParams();
                            mraidInterface.d.d("getResizeProperties",
                                    new androidx.localbroadcastmanager.content.a_2(resizeInteractor.h));
                        }
                        break;
                    }
                    case "playVideo": {
                        // playVideo reuses the fullscreen path with its second argument true,
                        // whereas both expand paths pass false.
                        adsManager.openFullscreen(view, true, eventData, new EventCallback(13, eventData, view));
                        break;
                    }
                    case "orientationchange": {
                        // Nothing happens on an orientation change unless an interstitial holder
                        // and its controller both exist.
                        InterstitialHolder holder = (InterstitialHolder) adsManager.secondaryValue;
                        if (holder != null) {
                            com.velvovik.adapters.exchange.rendering.interstitial.g_2 controller =
                                    (com.velvovik.adapters.exchange.rendering.interstitial.c_2) holder.controller;
                            if (controller != null) {
                                try {
                                    controller.a();
                                } catch (Exception ex) {
                                    // a() may throw the SDK's checked exception without declaring it
                                    if (!(ex instanceof com.velvovik.adapters.exchange.api.exceptions.b_2)) {
                                        throw ex;
                                    }
                                    // Only the SDK's own exception type is logged here; any other
                                    // exception was rethrown above.
                                    com.velvovik.adapters.exchange.a_2.a("zu", Log.getStackTraceString(ex));
                                }
                            }
                        }
                        break;
                    }
                    case "open": {
                        com.velvovik.adapters.exchange.configuration.a_2 configuration = creative.c.a;
                        String url = eventData.b;
                        int actionOption = configuration.d;
                        // The link opener is cached on the callback. Its opened flag makes open a
                        // one-shot action, so later open events do nothing while the flag stays
                        // set.
                        if (((LinkOpener) adsManager.linkOpener) == null) {
                            adsManager.linkOpener = new LinkOpener(
                                    view.getContext(), view.getMRAIDInterface());
                        }
                        LinkOpener linkOpener = (LinkOpener) adsManager.linkOpener;
                        if (!linkOpener.opened) {
                            linkOpener.opened = true;
                            // The resolver gets three actions: two built from codes 1 and 0, and
                            // one bound to the MRAID interface and the configured action option.
                            // It is run against the url with the opener's context and a callback
                            // holder tied to the opener.
                            HashSet set = new HashSet<>();
                            set.add(new com.velvovik.adapters.exchange.rendering.utils.url.action.a_2(1));
                            set.add(new com.velvovik.adapters.exchange.rendering.utils.url.action.a_2(0));
                            com.velvovik.adapters.exchange.rendering.views.webview.mraid.b_2 mraidInterface =
                                    (com.velvovik.adapters.exchange.rendering.views.webview.mraid.b_2) linkOpener.mraidInterface;
                            set.add(new com.velvovik.adapters.exchange.rendering.utils.url.action.c_2(mraidInterface,
                                    actionOption));
                            TypedHolder openCallback = new TypedHolder(linkOpener, 23);
                            new com.velvovik.adapters.exchange.rendering.utils.url.b_2(set, openCallback)
                                    .a((Context) linkOpener.context, null, url);
                        }
                        break;
                    }
                    case "createCalendarEvent": {
                        com.velvovik.adapters.exchange.rendering.views.webview.mraid.b_2 mraidInterface = view.getMRAIDInterface();
                        String eventJson = eventData.b;
                        // The calendar handler is created once per callback and keeps the MRAID
                        // interface so that failures can be reported back to the ad.
                        if (((TaggedHolder) adsManager.primaryValue) == null) {
                            TaggedHolder newHandler = new TaggedHolder(20, false);
                            newHandler.target = mraidInterface;
                            adsManager.primaryValue = newHandler;
                        }
                        TaggedHolder calendarHandler = (TaggedHolder) adsManager.primaryValue;
                        // Null or empty JSON is ignored. Malformed JSON or any failure while
                        // creating the event reports create_calendar_event_error, and a null
                        // application skips creation without any error.
                        if (eventJson != null && !eventJson.equals("")) {
                            try {
                                JSONObject object = new JSONObject(eventJson);
                                J1_2 calendarEvent = new J1_2(object);
                                Application application = AppLocator.getApplication();
                                if (application != null) {
                                    ((AppHolder) com.velvovik.adapters.exchange.rendering.sdk.calendar.a_2.a.c)
                                            .createCalendarEvent(application, calendarEvent);
                                }
                            } catch (Exception e) {
                                ((com.velvovik.adapters.exchange.rendering.views.webview.mraid.b_2) calendarHandler.target)
                                        .f("create_calendar_event_error", "createCalendarEvent");
                            }
                        }
                        break;
                    }
                    case "expand": {
                        // The helper check on the event URL chooses between a one-part expand,
                        // handled inline, and a two-part expand, which needs a new web view and is
                        // posted as a kind-2 task.
                        if (com.velvovik.adapters.exchange.rendering.utils.helpers.b_2.i(
                                eventData.b)) {
                            com.velvovik.adapters.exchange.a_2.b(2, "zu", "One part expand");
                            view.getMraidListener().a();
                            if (TextUtils.isEmpty(eventData.b)) {
                                adsManager.openFullscreen(view, false, eventData, new Z2_2(false, view));
                            } else {
                                jsWebView.getMraidWebView().setMraidEvent(eventData);
                            }
                        } else {
                            // The slots are filled to match what kind 2 reads. The creative stays
                            // weakly held because the task may run after it is released.
                            TaskRunnable twoPartTask = new TaskRunnable();
                            twoPartTask.payload = new WeakReference<>(creative);
                            twoPartTask.owner = eventData;
                            twoPartTask.target = view;
                            twoPartTask.extra = adsManager;
                            // The two-part container creates Android views, so it is built on the
                            // main thread.
                            new Handler(Looper.getMainLooper()).post(twoPartTask);
                        }
                        break;
                    }
                    case "unload": {
                        // Unload does what close does, then hands the creative to the object in
                        // its d field.
                        iAdsCache.b(view);
                        creative.d.f(creative);
                        break;
                    }
                    case "storePicture": {
                        String url = eventData.b;
                        // The storer is built once per callback with the view's context and MRAID
                        // interface and no URL yet.
                        if (((com.velvovik.adapters.exchange.rendering.sdk.c_2) adsManager.pictureStorer) == null) {
                            Object companion = com.velvovik.adapters.exchange.rendering.sdk.c_2.e;
                            Context context = view.getContext();
                            com.velvovik.adapters.exchange.rendering.views.webview.mraid.b_2 mraidInterface = view.getMRAIDInterface();
                            com.velvovik.adapters.exchange.rendering.sdk.c_2 newStorer =
                                    new com.velvovik.adapters.exchange.rendering.sdk.c_2(0);
                            newStorer.b = null;
                            newStorer.d = context;
                            newStorer.c = mraidInterface;
                            adsManager.pictureStorer = newStorer;
                        }
                        com.velvovik.adapters.exchange.rendering.sdk.c_2 storer =
                                (com.velvovik.adapters.exchange.rendering.sdk.c_2) adsManager.pictureStorer;
                        // Each non-empty url replaces the previously stored one. The storing work
                        // is posted to the main looper only when the storer has a context.
                        if (url != null && !url.equals("")) {
                            storer.b = url;
                            if ((Context) storer.d != null) {
                                new Handler(Looper.getMainLooper())
                                        .post(new com.velvovik.adapters.exchange.rendering.mraid.methods.b_2(storer, 0));
                            }
                        }
                        break;
                    }
                }
                // This runs after every event name, handled or not. The message target is weakly
                // held, so if it was collected the completion cannot be reported and only a log
                // entry is made.
                com.velvovik.adapters.exchange.rendering.views.webview.mraid.e_2 webView =
                        (com.velvovik.adapters.exchange.rendering.views.webview.mraid.e_2) ((WeakReference<?>) target).get();
                if (webView != null) {
                    webView.f();
                    break;
                } else {
                    com.velvovik.adapters.exchange.a_2.b(2, "zv", "Unable to executeNativeCallComplete(). JsExecutor is null.");
                    break;
                }
            }

            case 4: {
                // Handles a yes answer in the tell dialog: it logs the answer, optionally records
                // the tell count, opens feedback, notifies the listener and runs the pending
                // runnable.
                Runnable runnable = (Runnable) payload;
                AdTemplate template = (AdTemplate) extra;
                // Any exception in this block is swallowed. A failure in logging, saving or
                // openFeedback therefore skips every later step, including the listener and the
                // runnable. The logged label ends in _exit when a runnable was passed and
                // _not_exit otherwise.
                try {
                    ((GameApplication) ((GameController) template).application).analytics.logEvent("stat_user_behaviour", "feedback",
                            "Tell dialog" + (runnable != null ? "_exit" : "_not_exit"), "yes");
                    // The stored count becomes the size of the config's tell-after-levels list, so
                    // a list of three levels stores 3. The state is saved right away through the
                    // application.
                    if (template.shouldCountTell()) {
                        GameController gameController = (GameController) template;
                        GameParamsSTO sto = (GameParamsSTO) AppHolder.instance.getSto();
                        try {
                            i = gameController.getGameConfig().getCallTellAfterLevels().size();
                        } catch (Exception e2) {
                            // keeps the default count of 1
                        }
                        sto.setTellShownCount(i);
                        ((GameApplication) gameController.application).saveState();
                    }
                    // The owner callback's primary and secondary values become the two feedback
                    // strings. Both must be Strings, or the cast throws and the exception is
                    // swallowed.
                    AdCallback adsManager2 = (AdCallback) owner;
                    template.openFeedback((String) adsManager2.primaryValue, (String) adsManager2.secondaryValue);
                    CompletionListener listener = (CompletionListener) target;
                    if (listener != null) {
                        listener.onComplete(2);
                    }
                    // The runnable, when given, runs last, after feedback has opened and the
                    // listener has been told.
                    if (runnable != null) {
                        runnable.run();
                        break;
                    } else {
                        break;
                    }
                } catch (Exception e3) {
                    break;
                }
            }

            case 5: {
                ConnectFuture connectFuture = (ConnectFuture) payload;
                // A cancelled future gets no channel and no callback, and nothing is opened.
                if (!connectFuture.isCancelled()) {
                    connectFuture.state = (ConnectionState) owner;
                    NetworkLoop loop = ((NetworkLoop) extra);
                    SocketChannel socketChannel = null;
                    SelectionKey selectionKey = null;
                    try {
                        // The channel is stored on the future before any later step can fail, so
                        // the future references it even when the catch closes it.
                        socketChannel = SocketChannel.open();
                        connectFuture.channel = socketChannel;
                        socketChannel.configureBlocking(false);
                        // Non-blocking mode must be set before registering, or register throws.
                        // Interest 8 is SelectionKey.OP_CONNECT, and the attached future lets the
                        // loop find it when the connect becomes ready.
                        selectionKey = socketChannel.register(loop.selectorWrapper.selector, 8);
                        selectionKey.attach(connectFuture);
                        // A non-blocking connect returns at once. An unresolved address or other
                        // immediate failure throws here and goes to the catch.
                        socketChannel.connect((InetSocketAddress) target);
                    } catch (Throwable th) {
                        // On failure, the key is cancelled if registration got that far and the
                        // channel is closed. The future is then completed with the cause wrapped
                        // in a RuntimeException.
                        if (selectionKey != null) {
                            selectionKey.cancel();
                        }
                        IoUtils.closeQuietly(socketChannel);
                        connectFuture.complete(new RuntimeException(th), null, null);
                    }
                }
                break;
            }

            case 6: {
                // Closes the cascading entry's menu, if any, with the popup's flag set only around
                // the close call. It then performs the item's action when the item is enabled and
                // has a submenu.
                o.d_2 popup = (o.d_2) ((PopupHolder) extra).popup;
                o.l_2 item = (o.l_2) owner;
                CascadingMenuEntry cascadingMenuEntry = (CascadingMenuEntry) payload;
                if (cascadingMenuEntry != null) {
                    popup.A = true;
                    cascadingMenuEntry.menu.close(false);
                    popup.A = false;
                }
                // Disabled items and items without a submenu are not acted on; the action is
                // invoked with null and 4.
                if (item.isEnabled() && item.hasSubMenu()) {
                    ((MenuCallback) target).performAction(item, null, 4);
                }
                break;
            }

            case 7: {
                // The pending call and its stream are torn down only while a pending call exists.
                // The result is completed with a TimeoutException in either case.
                RequestState tapholder = (RequestState) owner;
                PendingCall pendingCall = tapholder.pendingCall;
                if (pendingCall != null) {
                    pendingCall.cancel();
                    ConnectionStream bridge = tapholder.stream;
                    if (bridge != null) {
                        bridge.close();
                    }
                }
                RequestExecutor.completeRequest((ResponseResult) target, new TimeoutException(), null,
                        (RequestData) payload, (TaggedHolder) extra);
                break;
            }

            default: {
                // Runs for kind 8 and any kind without a case. A dead context aborts the session;
                // otherwise the session completes with the exception when one was given, or with
                // owner as the result.
                RequestSession session = (RequestSession) extra;
                String deathReason = ((ErrorSource) target).context.getDeathReason();
                if (deathReason != null) {
                    "context has died: ".concat(deathReason);
                    session.abort(true);
                } else {
                    Exception exception = (Exception) payload;
                    if (exception != null) {
                        // An exception takes precedence: owner is ignored whenever payload is
                        // non-null.
                        session.complete(exception, null, null);
                    } else {
                        session.complete(null, owner, null);
                    }
                }
                break;
            }
        }
    }
}
