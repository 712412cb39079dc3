package com.jalvono.ftdunlim.template;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvono.android.impl.network.NetworkChangeReceiver;
import com.jalvono.common.coins.RewardManager;
import com.jalvono.common.storage.IGameData;
import com.jalvono.common.storage.ServerInfo;
import com.jalvono.ftdunlim.EmptyAsyncTask;
import com.jalvono.ftdunlim.AdConfig2;
import com.jalvono.ftdunlim.AdStatTracker;
import com.jalvono.ftdunlim.CpyConsole;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.MarkerInterface;
import com.jalvono.ftdunlim.StatServerListSource;

import app.dialog.DialogHelper;

import ad.manager.ActivityHost;
import ad.manager.AdLifecycleCallback;
import ad.manager.AdRequestHelper;
import ad.manager.AdStateListener;
import ads.AdFormat;
import adformats.SelfPromoHost;
import ads.manager.AdIdLoader;
import ad.manager.AdManager;
import ads.manager.BannerController;
import ads.manager.SelfPromoDialogPresenter;
import api.AnalyticsResult;
import context.ContextProvider;
import connectivity.ConfigProvider;
import context.AppContextHolder;
import app.ftdunlim.dispatch.DispatchTask;
import context.ActivityContextHolder;
import levels.LevelsCountTracker;
import listeners.NetworkChangeListener;
import levels.LevelFileCache;
import servers.ServerSelector;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * хаб, супер образец для всех основных activity модулей уровней
 * <p/>
 */

public abstract class FTDLikeMainActivity<G extends AdTemplate, GD extends IGameData, GA extends GameStateBase> extends AppCompatActivity
        implements AdStateListener, AdLifecycleCallback, SelfPromoHost, DataProvider,
        ActivityHost, AdRequestHelper {
    /**
     * Set once in onCreate by createGame. lookupString, getAllKeys and getPackageId cast it to
     * GameController and throw if it is null or of another type.
     */
    public AdTemplate game;

    // ================================================================
    // Поля
    // ================================================================

    public LocalBroadcastManager broadcastManager;

    public MarkerInterface config;

    public RewardManager coins;

    public AdManager adManager;

    public BannerController bannerController;

    public SelfPromoDialogPresenter selfPromoPresenter;

    public AdIdLoader adIdLoader;

    public AdStatTracker adStatTracker;

    public LevelFileCache typedHolder;

    /** Создаётся лениво в {@link #onCreate(Bundle)}. */
    public ActivityContextHolder taggedHolder;

    /**
     * payMarker and shown together gate the immediate start task in onStart; payMarker alone gates
     * the sync in onStop.
     */
    public boolean payMarker, shown;

    // ================================================================
    // Поля для отложенных заданий
    // ================================================================

    public final Object lock = new Object();

    /**
     * Shows the messages that the game state sends (what 1, the text in obj) as toasts on the main
     * thread.
     */
    public final Handler fm = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1 && msg.obj != null) {
            Toast.makeText(this, (String) msg.obj, Toast.LENGTH_LONG).show();
        }
        return true;
    });

    /**
     * Отложенные задания для индекса 4: [0] — первое, [1] — второе.
     * После {@link #flushQueue(int, ActivityContextHolder)} обнуляется.
     */
    public Pair[] pendingHighPriority = new Pair[2];

    /**
     * Отложенные задания для индекса 2: [0] — первое, [1] — второе.
     * После {@link #flushQueue(int, ActivityContextHolder)} обнуляется.
     */
    public Pair[] pendingLowPriority = new Pair[2];

    // static methods
    // ------------------------------------------------------------------

    /**
     * Запускает все переданные задачи либо синхронно, либо в фоновом потоке через {@link EmptyAsyncTask}.
     * При синхронном запуске дополнительно выполняет отложенные задания {@link MainActivity} (id = 4), если передан {@link ActivityContextHolder}.
     *
     * @param holder
     * @param runInBg      если {@code true} — выполнить задачи в отдельном фоновом потоке,
     *                     если {@code false} — выполнить синхронно в текущем потоке
     * @param tasks       список задач для выполнения
     */
    public static void runTasks(ActivityContextHolder holder, boolean runInBg, Runnable... tasks) {
        // Returns at once. The flush of queue 4 below belongs only to the synchronous path.
        if (runInBg) {
            new EmptyAsyncTask(() -> runTasks(holder, false, tasks), null).start();
            return;
        }

        // Each task's exception is swallowed so the remaining tasks still run.
        for (Runnable task : tasks) {
            try {
                task.run();
            } catch (Exception e) {}
        }

        // Passes a null holder so the flush's own runTasks call cannot start another flush. A
        // holder value or activity of the wrong type is silently ignored.
        if (holder != null) {
            try {
                int id = 4;
                MainActivity ourMainActivity = (MainActivity) holder.getValue();
                ourMainActivity.flushQueue(id, null);
            } catch (Exception e) {}
        }
    }

    // ------------------------------------------------------------------

    /**
     * Отправляет в аналитику нажатие на <i>Self Promo</i>-рекламу.
     * <p>
     * Событие {@code self_promo} с параметрами вида:
     * <pre>{@code
     * "click" : {
     *     "<platformKey>" : {
     *         "where" : "<where>",
     *         "appId" : "<appId>"
     *     }
     * }
     * }</pre>
     *
     * @param uniquePlatform  рекламный формат, чей ключ попадает в параметры
     * @param purpose         место, откуда был переход
     * @param promoAppId      идентификатор рекламируемого приложения
     */
    public final void reportSelfPromo(AdFormat uniquePlatform, String purpose, String promoAppId) {
        // Any failure, including a null format, is swallowed, and nothing is reported then.
        try {
            HashMap<String, String> platformParams = new HashMap<>();
            platformParams.put("where", purpose);
            platformParams.put("appId", promoAppId);

            // Resulting params: {"click": {format key: {"where": purpose, "appId": promoAppId}}}.
            HashMap nestedParams = new HashMap<>();
            nestedParams.put(uniquePlatform.key, platformParams);
            sendNestedEvent("self_promo", nestedParams, "click");
        } catch (Exception e) {}
    }

    // ------------------------------------------------------------------

    /**
     * Возвращает строку по переданному ключу.
     *
     * @param key ключ строки
     */
    public final String lookupString(String key) { return ((GameApplication)((GameController) game).gameState).idSource.lookup(key); }

    /**
     * These lookups need game to be a GameController whose core is a GameApplication. A null game
     * throws.
     */
    public final HashSet getAllKeys() { return ((GameApplication)((GameController) game).gameState).getIdSetCopy(); }

    @Override
    public final String getPackageId() {
        return ((GameApplication) ((GameController) game).gameState).idSource.getPackageId();
    }

    /** Если игра ещё не создана, возвращает {@link GameController#instance}, не сохраняя её. */
    @Override
    public final AdTemplate getData() {
        // Returns the shared instance without storing it, so a game set later is still picked up.
        if (game == null) { try { return GameController.instance; } catch (Exception e) {} }
        return game;
    }

    /**
     * Добавляет задание в отложенную очередь (пачки по два задания).
     * <p/>
     * Ограничение: не более двух заданий одновременно (первое и второе); занятое место не перезаписывается.
     */
    public final void queueTask(int idx, Runnable runnable, boolean bFirst) {
        // Queue 0 is a no-op; only queues 4 and 2 have slots.
        if (idx == 0) return;

        synchronized (lock) {
            Pair[] runnersPack = null;

            if (idx == 4) runnersPack = pendingHighPriority;
            else if (idx == 2) runnersPack = pendingLowPriority;
            // Once flushQueue has nulled this array, new tasks for that index are dropped
            // silently.
            if (runnersPack == null) return;

            // Every entry is marked TRUE, so flushQueue always runs queued tasks in the
            // background.
            Pair runnerInfo = new Pair(runnable, Boolean.TRUE);
            if (bFirst) {
                // An occupied slot keeps its first task and the new one is discarded.
                if (runnersPack[0] != null) return;
                else runnersPack[0] = runnerInfo;
            } else {
                if (runnersPack[1] != null) return;
                else runnersPack[1] = runnerInfo;
            }

        }
    }

    /**
     * Запускает отложенные задания указанного индекса и обнуляет их очередь,
     * так что последующие {@link #queueTask(int, Runnable, boolean)} для этого индекса больше ничего не добавят.
     *
     * @param idx    индекс очереди (4 или 2)
     * @param holder передаётся в {@link #runTasks(ActivityContextHolder, boolean, Runnable...)}
     */
    public final void flushQueue(int idx, ActivityContextHolder holder) {
        Pair[] pendingPack = null;

        if (idx == 0) return;
        else if (idx == 4) pendingPack = pendingHighPriority;
        else if (idx == 2) pendingPack = pendingLowPriority;
        // A second flush of the same index finds null and does nothing.
        if (pendingPack == null) return;

        Pair pendingTask1;
        Pair pendingTask2;
        synchronized (lock) {
            pendingTask1 = pendingPack[0];
            pendingTask2 = pendingPack[1];

            // Nulling under the lock makes each queue one-shot, so later queueTask calls for it
            // are ignored.
            if (idx == 4) pendingHighPriority = null;
            else if (idx == 2) pendingLowPriority = null;
        }

        // Both tasks go into one runTasks call, and the background flag comes from the second
        // entry.
        if (pendingTask1 != null && pendingTask2 != null) {
            Boolean runInBg = (Boolean) pendingTask2.second;
            runTasks(holder, runInBg, (Runnable) pendingTask1.first, (Runnable) pendingTask2.first);
        } else if (pendingTask1 != null) {
            Boolean runInBg = (Boolean) pendingTask1.second;
            runTasks(holder, runInBg, (Runnable) pendingTask1.first);
        } else if(pendingTask2 != null) {
            Boolean runInBg = (Boolean) pendingTask2.second;
            runTasks(holder, runInBg, (Runnable) pendingTask2.first);
        }
    }

    // -------
    // super
    // -------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both registrations skip duplicates, so this activity appears at most once in each list.
        ArrayList pendingItems = getApp().gameState.pendingItems;
        if (!pendingItems.contains(this)) {
            pendingItems.add(this);
        }
        ArrayList completedItems = getApp().gameState.queuedItems;
        if (!completedItems.contains(this)) {
            completedItems.add(this);
        }
        config = getApp().gameState.adConfig;

        broadcastManager = LocalBroadcastManager.getInstance(this);
        new ArrayList<>();

        // Publishes the exchange config and this activity into the shared game core before the
        // game is created.
        GameStateBase gameState = getApp().gameState;
        AppContextHolder actionDelegate = new AppContextHolder(this);
        if (taggedHolder == null) {
            taggedHolder = new ActivityContextHolder(this);
        }
        ActivityContextHolder tagged = taggedHolder;
        CpyConsole cpyConsole = new CpyConsole(this, 3);
        DialogHelper dialogs = new DialogHelper(0);
        dialogs.permissionHost = actionDelegate;
        dialogs.dialogHost = tagged;
        dialogs.callbackOrCounter = cpyConsole;
        gameState.secondaryAdSdk = dialogs;
        gameState.activity = this;

        // task manager
        String packageId = getApp().gameState.idSource.getPackageId();
        if (taggedHolder == null) {
            taggedHolder = new ActivityContextHolder(this);
        }
        ActivityContextHolder dispatchTarget = taggedHolder;
        DispatchTask dispatchTask = new DispatchTask(4, '\0');
        dispatchTask.packageId = packageId;
        dispatchTask.target = dispatchTarget;
        gameState.secondaryQueue = dispatchTask;

        // create game
        AdSetupTask adSetup = new AdSetupTask(gameState, this);

        // The game is created only once per activity instance; a game that is already set is kept.
        if (this.game == null) {
            game = createGame(gameState, adSetup);
        }
        // The ads are wired once the game exists (MainActivity sets the banner container after
        // setContentView).
        adSetup.run();
        // The game state hears the network come: without a loaded config it asks for one.
        NetworkChangeReceiver.listener = gameState;
        getConnectivityTracker().register(gameState);
    }

    // ------------------------------------------------------------------

    @Override
    public void onDestroy() {
        // Failures while deregistering are swallowed, so super.onDestroy always runs.
        try {
            getApp().gameState.pendingItems.remove(this);
            getApp().gameState.queuedItems.remove(this);

            unregisterConnectivity(getApp().gameState);
            unregisterConnectivity(game.adManager);
        } catch (Exception networkErr) {}

        super.onDestroy();
    }

    // ------------------------------------------------------------------


    /**
     * onCreate → onStart → onResume если процесс не прерывается
     */
    @Override
    public void onStart() {
        System.currentTimeMillis();
        super.onStart();
    }

    // ------------------------------------------------------------------

    @Override
    public void onStop() {
        super.onStop();

        // запоминает число уровней, если оно выросло
        try {
            // Stores the level count only when it grew. Because the default is -1, the first count
            // is always stored, even zero.
            if (ApplicationBase.getInstance(this).isReady && ((GameController) getData()).container != null) {
                LevelsCountTracker levelsTracker = ((GameController) getData()).container;
                int levelsCount = levelsTracker.controller.getLevelsMeta().getLevelsCount();
                SharedPreferences preferences = levelsTracker.getPreferences();
                if (levelsCount > preferences.getInt("count", -1)) {
                    // commit writes synchronously on this thread.
                    levelsTracker.getPreferences().edit().putInt("count", levelsCount).commit();
                }
            }
        } catch (Exception e) {}
    }

    public final void unregisterConnectivity(NetworkChangeListener listener) {
        // The static listener is cleared only if it still points to this controller, so a
        // registration made by another controller survives.
        if (NetworkChangeReceiver.listener == listener) NetworkChangeReceiver.listener = null;
        // The network callback map is consulted only on API 24 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                ConfigProvider connectivityTracker = (ConfigProvider) getConnectivityTracker();
                Context ctx = (Context) ((ContextProvider) connectivityTracker.contextProvider).getContext();
                if (ctx != null) {
                    // A null controller stops here, after the static listener check.
                    if (listener == null) return;

                    // Removing the entry first means a repeated call finds no callback and does
                    // not unregister twice.
                    ConnectivityManager.NetworkCallback netCb = (ConnectivityManager.NetworkCallback)((HashMap) connectivityTracker.callbacks).remove(listener);
                    if (netCb != null) {
                        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm != null) {
                            cm.unregisterNetworkCallback(netCb);
                        }
                    }
                }
            } catch (Exception e) {}
        }
    }

    // ----------------
    // Supp methods
    // ----------------


    public abstract ViewGroup getViewContainer();

    public abstract GameController createGame(GameStateBase gameState, AdSetupTask adSetup);

    /**
     * Falls back from getInstance to getApplication, then to getApplicationContext. It can still
     * return null, and callers dereference gameState without checking.
     */
    public final ApplicationBase getApp() {
        ApplicationBase app = ApplicationBase.getInstance(this);
        try {
            if (app == null) {
                Application genericApp = this.getApplication();
                if (genericApp instanceof ApplicationBase) app = (ApplicationBase) genericApp;
            }
            if (app == null) {
                Context anyContext = this.getApplicationContext();
                if (anyContext instanceof ApplicationBase) {
                    return (ApplicationBase) anyContext;
                }
            }
        } catch (Exception e2) {}
        return app;
    }

    public final ConfigProvider getConnectivityTracker() {
        return getApp().gameState.timeTracker;
    }

    public final ServerInfo getServerInfo() {
        GameApplication core = getApp().gameState;
        return (ServerInfo) new ServerSelector(new StatServerListSource(core)).current;
    }

    /**
     * Throws if the tracker is not a ConfigProvider; the exception is not caught here.
     */
    public final boolean isConnected() {ConfigProvider connectedTracker = (ConfigProvider) getConnectivityTracker(); return connectedTracker.isConnected(); }

    /**
     * Returns null when sending fails for any reason.
     */
    public final AnalyticsResult sendEvent(String funnel, HashMap params) {
        AnalyticsResult result = null;
        try {
            result = getApp().gameState.appContext.reportEventWithParams(funnel, params);
        } catch (Exception e) {}
        return result;
    }

    /**
     * Упрощение сендера: отправляет {@code funnel} с параметрами {@code key}={@code innerParams}.
     */
    public final AnalyticsResult sendNestedEvent(String funnel, HashMap innerParams, String key) {
        // Example: funnel "self_promo" with key "click" sends {"click": innerParams}.
        AnalyticsResult result = null;
        try {
            HashMap params = new HashMap<>();
            params.put(key, innerParams);
            result = sendEvent(funnel, params);
        } catch (Exception e) {}
        return result;
    }

    /**
     * Подразумевается = {@code key}={@code innerParamKey}={@code innerParamValue}
     */
    public final void sendSimpleEvent(String funnel, String key, String innerParamKey, String innerParamValue) {
        // Example: ("f", "k", "a", "b") sends funnel f with {"k": {"a": "b"}}.
        try {
            HashMap<String, String> props = new HashMap<>();
            props.put(innerParamKey, innerParamValue);
            sendNestedEvent(funnel, props, key);
        } catch (Exception e) {}
    }
}
