/*
 * Runs one of many unrelated small jobs, chosen by an integer kind, against two untyped slots,
 * first and second, which each kind casts to the types it expects. Callers build an instance with
 * the general constructor, or with a typed one that fixes the kind, and hand it to an executor,
 * handler or thread that calls run(). The kinds cover future and continuation completion, activity
 * recreation, a sequential executor worker, image load dispatch, list diff commits, ad manager
 * setup and ad showing. logLoadMode, logRevenue and logFormat write extra key/value pairs into the
 * object in second, the holder that kind 18 builds with buildEventHolder.
 */
package app.task

import adapters.CallbackAdapter
import ads.AdFormat
import adenums.AdPlacement
import adenums.AdType
import adenums.InterstitialManagerType
import adenums.ShowPolicy
import admanager.CheckResult
import admanager.ManagerListener
import ads.AdShowManager
import ads.AdVarManager
import ads.manager.BannerController
import ads.ExitDialogController
import android.app.Activity
import android.app.Application
import android.graphics.Typeface
import android.util.Log
import android.webkit.WebView
import androidx.fragment.app.k0_2
import androidx.fragment.app.p_2
import androidx.recyclerview.widget.h_2
import androidx.recyclerview.widget.u_2
import androidx.work.impl.workers.ConstraintTrackingWorker
import androidx.work.o_2
import bus.PostDispatcher
import callbacks.CallbackHolder
import com.velvovik.internal.content.q_2
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jalvono.common.advar.data.AdAppKey
import com.jalvono.common.advar.data.AdBlock
import com.jalvono.common.advar.data.AdBlockDeserializer
import com.jalvono.common.advar.data.AdPart
import com.jalvono.common.advar.data.AdRewardedVideoPart
import com.jalvono.common.advar.data.AdSelfPromoDialogPart
import com.jalvono.common.advar.data.AdVarData
import com.jalvono.common.coins.CoinsManager
import com.jalvono.common.coins.RewardData
import com.jalvono.common.storage.ServerInfo
import com.jalvono.ftdunlim.AdStatsReporter
import com.jalvono.ftdunlim.BaseGameConfig
import com.jalvono.ftdunlim.FtdGameConfig
import com.jalvono.ftdunlim.ManagerTask
import com.jalvono.ftdunlim.template.FTDLikeMainActivity
import com.jalvono.ftdunlim.template.GameController
import completion.CompletionSource
import constraints.ConstraintWatcher
import coroutines.Dispatcher
import coroutines.SuspendedContinuation
import errors.ErrorCode
import errors.ErrorReporter
import events.PendingQueue
import executor.SequentialExecutor
import factory.ExecutorFactory
import font.FontCallback
import function.ValueConsumer
import futures.FutureResults
import handler.HandlerDispatcher
import helpers.NetworkLookup
import helpers.VersionParser
import ignite.IgniteAuthenticationComponent
import loader.LoadTask
import loader.LoaderConfig
import loader.SharedEngine
import loading.BackgroundLoader
import logging.DebugLog
import media.MediaLoader
import network.UPNPDeviceDescriptionResponseCallback
import org.json.JSONObject
import recreation.LifecycleCheckCallbacks
import recreation.RecreationMethods
import results.ResultFactory
import scheduling.DelayedScheduler
import scheme.UriScheme
import serial.SerialRunner
import serial.TaskWrapper
import session.SessionEvent
import session.SessionHandler
import signals.SignalsListener
import status.StatusCodes
import storage.PreferencesStore
import storage.StorageHolder
import tasks.CallbackTask
import tasks.ShowTask
import text.TextUtil
import threads.MainThread
import tracking.StateTracker
import util.MathUtil
import util.ValueHolder
import version.ServiceVersion
import workspec.WorkSpecEntry
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.util.Calendar
import java.util.Collections
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

/**
 * An instance keeps one kind for its whole life. Any kind outside 0 to 28 falls to the last branch
 * of run(), which treats first as a CompletionSource.
 */
class MultiTaskRunnable : Runnable {
    /**
     * General constructor. The caller must pass values whose runtime types match what run() casts
     * for that kind, or run() throws ClassCastException.
     */
    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * The slot order is reversed here: the parameter named first becomes the second field and the
     * one named second becomes first. For kind 0, pass the callback first and the worker second.
     */
    constructor(first: Any?, second: Any?, @Suppress("UNUSED_PARAMETER") tag: Boolean, kind: Int)
            : this(kind, second, first)

    /** Selects the task that run() performs. */
    val kind: Int
    /**
     * Mutable because drainQueue stores the task it is running here and clears it afterwards.
     * toString for kind 5 reads it to tell a running worker from an idle one.
     */
    var first: Any?
    val second: Any?

    constructor(task: SequentialExecutor) : this(5, null, task)

    /**
     * Pairs the dispatcher with a new PendingQueue in first. Entries must reach that queue through
     * first before run(), because polling an empty queue throws.
     */
    constructor(task: PostDispatcher) : this(13, PendingQueue(1, '\u0000'), task)

    /**
     * Wraps the first argument in a WeakReference so this queued job does not keep it reachable.
     * run() reads it back as a WebView and loads the action string into it.
     */
    constructor(downloaderResponse: com.velvovik.adapters.exchange.rendering.views.webview.j, action: String?)
            : this(17, WeakReference(downloaderResponse), action)

    /**
     * Builds the event holder when the job is created, so the event name and number are already
     * written. run() later only adds the time and sends it.
     */
    constructor(service: com.velvovik.internal.services.i_2, eventKind: Int, eventNumber: Int)
            : this(18, service, buildEventHolder(eventKind, eventNumber))

    /**
     * Only kinds 0, 5 and 18 have a custom description; every other kind uses Object.toString.
     */
    override fun toString(): String = when (kind) {
        0 -> {
            val helper = com.velvovik.adapters.exchange.rendering.utils.url.action.b_2(
                MultiTaskRunnable::class.java.simpleName, 17
            )
            val callback = second as ResultKind
            val holder = ValueHolder(21, '\u0000')
            (helper.e as ValueHolder).next = holder
            helper.e = holder
            holder.value = callback
            helper.toString()
        }
        5 -> {
            // A non-null first means drainQueue is inside a task. Otherwise the executor's state
            // code 1 to 4 is named, and any other code prints as null.
            val task = first
            if (task != null) {
                "SequentialExecutorWorker{running=$task}"
            } else {
                "SequentialExecutorWorker{state=${
                    when ((second as SequentialExecutor).workerRunningState) {
                        1 -> "IDLE"
                        2 -> "QUEUING"
                        3 -> "QUEUED"
                        4 -> "RUNNING"
                        else -> null
                    }
                }}"
            }
        }
        18 -> (second as com.velvovik.internal.a_2).a.toString()
        else -> super.toString()
    }

    /**
     * Each branch casts the slots only here, so a wrongly built instance fails when it runs, not
     * when it is constructed.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val task = second as ResultKind
                val lockedWorker = first as LockFilter
                // An ExecutionException is unwrapped to its cause, so the callback sees the task's
                // own failure; any other Throwable is passed on as it is. Returning from the catch
                // blocks keeps onSuccess from running, so the callback gets exactly one outcome.
                val value = try {
                    FutureResults.getResult(lockedWorker)
                } catch (e: ExecutionException) {
                    task.onFailure(e.cause)
                    return
                } catch (t: Throwable) {
                    task.onFailure(t)
                    return
                }
                task.onSuccess(value)
            }
            // Records in the callbacks object the token of the activity being recreated.
            1 -> (first as LifecycleCheckCallbacks).recreatingToken = second
            2 -> {
                val applicationInterface = first as Application
                // Detaches the lifecycle callbacks from the application so they stop receiving
                // activity events.
                applicationInterface.unregisterActivityLifecycleCallbacks(second as LifecycleCheckCallbacks)
            }
            3 -> {
                val token = second
                val activityThread = first
                try {
                    // Stops the activity named by token on the activity thread object through the
                    // stored methods. The variant that also takes a reason is used when it is
                    // non-null.
                    val stopWithReason = RecreationMethods.stopActivityWithReason
                    if (stopWithReason != null) {
                        stopWithReason.invoke(activityThread, token, false, "AppCompat recreation")
                    } else {
                        RecreationMethods.stopActivity.invoke(activityThread, token, false)
                    }
                } catch (e: RuntimeException) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Subclasses and other messages are swallowed, and any other
                    // Throwable is only logged.
                    if (e.javaClass == RuntimeException::class.java && e.message?.startsWith("Unable to stop") == true) {
                        throw e
                    }
                } catch (e: Throwable) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e)
                }
            }
            4 -> {
                val result = first as SignalsListener
                val task = second as StorageHolder
                val values = task.values as HashMap<*, *>
                // Collected values take precedence over an error, so a non-empty map is sent as
                // JSON even when an error is set. An empty map with no error reports success with
                // an empty string; an empty map with an error message reports failure.
                if (values.size > 0) {
                    result.onSignalsCollected(JSONObject(values).toString())
                } else {
                    val errorMessage = task.error as String?
                    if (errorMessage == null) {
                        result.onSignalsCollected("")
                    } else {
                        result.onSignalsCollectionFailed(errorMessage)
                    }
                }
            }
            5 -> {
                try {
                    // On an Error the state is reset to IDLE (1) under the queue lock before the
                    // Error is rethrown. Otherwise a later drainQueue would see RUNNING (4) and
                    // stop at once.
                    drainQueue()
                } catch (t: Error) {
                    synchronized((second as SequentialExecutor).queue) {
                        (second as SequentialExecutor).workerRunningState = 1 // IDLE
                    }
                    throw t
                }
            }
            6 -> {
                val de = second as SharedEngine
                val diskCache = (de.owner as LoaderConfig).diskCache
                val task = first as LoadTask
                val uri = task.uri
                // A URI counts as local when the disk cache already holds its file, or when its
                // scheme is ASSETS, FILE or DRAWABLE. The scheme is parsed only when the cache
                // misses.
                val localFile = diskCache.get(uri).exists()
                var isLocal: Boolean = localFile
                if (!localFile) {
                    val scheme = UriScheme.of(uri)
                    if (scheme == UriScheme.ASSETS || scheme == UriScheme.FILE || scheme == UriScheme.DRAWABLE) {
                        isLocal = true
                    }
                }

                val config = de.owner as LoaderConfig
                val customExecutor = config.customExecutor
                val queueType = config.queueType
                val threadPriority = config.threadPriority
                val poolSize = config.poolSize
                // A pool that was shut down is replaced by a new one built with the config's pool
                // size, priority and queue type. This happens only when the config supplied no
                // pool of its own: primary is checked against customExecutor and secondary against
                // customCachedExecutor.
                if (!customExecutor && (de.primary as ThreadPoolExecutor).isShutdown) {
                    de.primary = ExecutorFactory.createExecutor(poolSize, threadPriority, queueType)
                }
                if (!config.customCachedExecutor && (de.secondary as ThreadPoolExecutor).isShutdown) {
                    de.secondary = ExecutorFactory.createExecutor(poolSize, threadPriority, queueType)
                }
                // Local loads go to the secondary pool and all others to the primary pool.
                if (isLocal) {
                    (de.secondary as ThreadPoolExecutor).execute(task)
                } else {
                    (de.primary as ThreadPoolExecutor).execute(task)
                }
            }
            7 -> {
                val js = first as CallbackHolder
                val f = second as Typeface
                // The target may be null, and then the loaded font is dropped without a call.
                val fontCallback = js.target as FontCallback?
                fontCallback?.onFontLoaded(f)
            }
            // Passes second to the consumer as it is, including null.
            8 -> (first as ValueConsumer).accept(second)
            9 -> {
                val logger = androidx.work.r_2.c()
                val tag = DelayedScheduler.TAG
                val workSpec = first as WorkSpecEntry
                // Logs the work spec id before handing the spec to the scheduler.
                logger.a(tag, TextUtil.concat("Scheduling work ", workSpec.id))
                (second as DelayedScheduler).scheduler.schedule(workSpec)
            }
            10 -> {
                // Any Throwable from showing the dialog is swallowed here and does not reach the
                // thread running this job.
                try {
                    (second as ExitDialogController).showSelfPromo(
                        first as AdSelfPromoDialogPart
                    )
                } catch (e: Throwable) {
                }
            }
            11 -> {
                val watchers = first as ArrayList<*>
                val size = watchers.size
                for (index in 0 until size) {
                    val handler = watchers[index] as ConstraintWatcher
                    // The tracker's current state is read again for each watcher. It is stored in
                    // currentValue before updateCallback is called with that watcher's own
                    // callback.
                    val data = (second as StateTracker).currentState
                    handler.currentValue = data
                    handler.updateCallback(handler.callback, data)
                }
            }
            12 -> {
                val task = first as SerialRunner
                // finally makes scheduleNext run even when the task throws, so the serial runner
                // moves on; the exception still propagates afterwards.
                try {
                    (second as Runnable).run()
                } finally {
                    task.scheduleNext()
                }
            }
            13 -> {
                // Takes one post from the queue. An empty queue throws IllegalStateException
                // instead of delivering null.
                val tasks = (first as PendingQueue).poll()
                    ?: error("No pending post available")
                (second as PostDispatcher).deliver(tasks)
            }

            14 -> reportResult()
            15 -> {
                val holder = second as k0_2
                val differ = holder.g as h_2
                // The commit runs only when differ.g equals holder.c; otherwise this job does
                // nothing. previousList captures f before it is overwritten, because the final
                // call needs the old list along with the commit callback.
                if (differ.g == holder.c) {
                    @Suppress("UNCHECKED_CAST")
                    val newList = holder.e as List<Any?>
                    val diffResult = first as u_2
                    val commitCallback = holder.f as Runnable
                    val previousList = differ.f
                    differ.e = newList
                    // e gets the new list and f an unmodifiable view of it, both before
                    // diffResult.a and differ.a are called.
                    differ.f = Collections.unmodifiableList(newList)
                    diffResult.a(differ.a)
                    differ.a(previousList, commitCallback)
                }
            }
            16 -> {
                val cont = second as SuspendedContinuation
                try {
                    // On success the value from get() resumes the continuation. A
                    // CancellationException cancels it, and any other Throwable resumes it with a
                    // failure. Both failure paths unwrap the cause when there is one; for example,
                    // an ExecutionException wrapping an IOException fails with the IOException.
                    cont.resumeWith((first as LockFilter).get())
                } catch (e: Throwable) {
                    val cause = e.cause ?: e
                    if (e is CancellationException) {
                        cont.cancel(cause)
                    } else {
                        cont.resumeWith(ResultFactory.failure(cause))
                    }
                }
            }
            17 -> {
                // The reference may already be cleared when this runs. A null view is logged and
                // skipped; otherwise the string in second is loaded with loadUrl.
                val view = (first as WeakReference<*>).get() as WebView?

                if (view == null) {
                    com.velvovik.adapters.exchange.a_2.a("zu\$zz", "Failed to evaluate script. WebView is null")
                } else {
                    view.loadUrl(second as String)
                }
            }
            18 -> {
                val holder = second as com.velvovik.internal.a_2
                val service = first as com.velvovik.internal.services.i_2
                // Uses UTC epoch milliseconds. If reading the clock throws, the error is logged
                // and 0 is written instead.
                val timestamp = try {
                    Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis
                } catch (e: Throwable) {
                    com.velvovik.internal.consent.f_2.o(
                        6, "Tracking Service: time failed", p_2.l(": ", e), "CAS.AI"
                    )
                    null
                } ?: 0L

                // Adds the "time" key and its value. g(3, 5, "}") pairs with the "{" written by
                // buildEventHolder, and the resulting text goes to the service's f with false.
                holder.b("time")
                holder.i(timestamp)
                holder.g(3, 5, "}")
                val convertedEvent = holder.a.toString()
                service.f(convertedEvent, false)
            }
            19 -> {
                // managerType starts at AUTO_CACHE. It changes further down only if the stored
                // interstitial manager key matches an enum key.
                var managerType = InterstitialManagerType.AUTO_CACHE
                val rewardedPlacement = AdPlacement.GAME_DEFAULT_REWARDED_VIDEO
                val winInterstitialPlacement = AdPlacement.GAME_WIN_SCREEN_INTERSTITIAL
                val controller = first as GameController
                val activity = second as FTDLikeMainActivity
                val appState = activity.appState()
                val controllerPrefs = controller.prefs
                val actionHolder = com.velvovik.adapters.exchange.rendering.utils.url.action.b_2(10)
                actionHolder.d = appState
                actionHolder.e = controller
                actionHolder.c = controllerPrefs
                activity.sessionHolder = actionHolder

                // Coins manager with the reward data stored in preferences
                val storage = activity.appState().controller.storage
                val settings = activity.appState().controller.settings
                val coins = CoinsManager()
                coins.settings = settings
                coins.host = activity
                val gson = Gson()
                coins.gson = gson
                val rewardPrefs = storage.openStore("advar_reward_prefs")
                coins.prefs = rewardPrefs
                // RewardData starts empty. It is replaced only when stored JSON exists and parses;
                // a parse failure keeps the empty one.
                coins.rewardData = RewardData()
                try {
                    val string = (rewardPrefs as PreferencesStore).preferences.getString("reward_data_key", null)
                    if (string != null) {
                        coins.rewardData = gson.fromJson(string, RewardData::class.java)
                    }
                } catch (e: Exception) {
                }
                activity.coinsManager = coins

                // Ad manager
                if (activity.callbackAdapter == null) {
                    // Created lazily, so an adapter already on the activity is reused.
                    activity.callbackAdapter = CallbackAdapter(activity, 25)
                }
                val callbackAdapter = activity.callbackAdapter
                val analytics = activity.appState().controller.analytics
                val adStorage = activity.appState().controller.storage
                val coinsManager = activity.coinsManager
                val stats = activity.appState().controller.stats
                val config = activity.config
                activity.appState().controller.sdk
                val showPolicy = ShowPolicy.BY_TIME
                val app = activity.appState()
                val tracker = controller.tracker
                val adManager = AdVarManager()
                adManager.sitePart = AdPart(AdType.SITE, null, "ad_si", 1, null, null, null)
                adManager.currentIndex = -1
                adManager.activity = activity
                adManager.analytics = analytics
                val adPrefs = adStorage.openStore("advar_prefs")
                adManager.prefs = adPrefs
                adManager.coins = coinsManager
                adManager.stats = stats
                adManager.config = config
                adManager.showPolicy = showPolicy
                adManager.enabled = true
                adManager.active = true
                adManager.callbacks = callbackAdapter
                adManager.app = app
                adManager.host = activity
                adManager.tracker = tracker
                adManager.listeners = ArrayList()
                adManager.loaders = HashSet()
                // Closes the link in both directions: the ad manager holds the coins manager, and
                // the coins manager holds the ad manager.
                coinsManager.adManager = adManager
                val currentTimeMillis = System.currentTimeMillis()
                // Seeded with the current time, so each setup gets a different sequence.
                adManager.random = Random(currentTimeMillis)
                val builder = GsonBuilder()
                // AdBlock values need this deserializer. The saved ad data below is therefore read
                // with this Gson, not with the plain one used for rewards.
                builder.registerTypeAdapter(AdBlock::class.java, AdBlockDeserializer())
                val adGson = builder.create()
                adManager.gson = adGson
                val packageId = activity.packageId
                val servers = ArrayList<ServerInfo>()
                servers.add(ServerInfo("srv1.adserver.example", "80", "/AdVarServer/rest/", 100000000))
                servers.add(ServerInfo("srv2.adserver.example", "80", "/AdVarServer/rest/", 1))
                val appKeys = HashMap<AdType, AdAppKey>()
                val cas = AdType.CAS
                appKeys[cas] = AdAppKey(BaseGameConfig.CAS_APP_KEY, null, null, 23, 0, null, null)
                val blocks = HashMap<AdPlacement, AdBlock>()
                val interstitialParts = ArrayList<AdPart>()
                interstitialParts.add(AdPart(cas, null, null, 100, null, null, null))
                // The defaults give the win-screen interstitial and the default rewarded
                // placements one CAS part each, weighted 100. The win-screen banner block gets an
                // empty part list.
                blocks[winInterstitialPlacement] = AdBlock(100, AdFormat.INTERSTITIAL, interstitialParts, null)
                val rewardedParts = ArrayList<AdPart>()
                rewardedParts.add(AdRewardedVideoPart(cas, null, null, 100, null, null, 0, 0, 0, null, null))
                blocks[rewardedPlacement] = AdBlock(100, AdFormat.REWARDED_VIDEO, rewardedParts, null)
                val bannerParts = ArrayList<AdPart>()
                val winBannerPlacement = AdPlacement.GAME_WIN_SCREEN_BANNER
                blocks[winBannerPlacement] = AdBlock(100, AdFormat.BANNER, bannerParts, null)
                val providers = activity.appState().controller.adProviders()
                // The defaults are built while managerType is still AUTO_CACHE, before the stored
                // key is looked up below.
                val defaults = AdVarData(
                    packageId, 0, servers, providers, managerType, showPolicy, true, 1, 90, 0, true,
                    true, true, true, true, true, 5, 5, 30000, 20000, 15000, 15000, 30000, 10.0f, 1.0f, appKeys,
                    blocks, true, true, true, 0, 0, "none", null, false
                )
                adManager.defaultData = defaults

                // Saved data: dropped if it can't be parsed, kept if only the merge with defaults fails
                val savedJson = (adPrefs as PreferencesStore).preferences.getString("k_s_av_d", null)
                // savedData is set only after resolveAliases returns, so a failure there also
                // drops the saved data. data stays null when nothing was saved.
                var savedData: AdVarData? = null
                if (savedJson != null) {
                    try {
                        val parsed = adGson.fromJson(savedJson, AdVarData::class.java)
                        parsed.resolveAliases()
                        savedData = parsed
                        try {
                            parsed.setLostValues(defaults)
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                }
                adManager.data = savedData
                val managerTask = ManagerTask(adManager, 7)
                adManager.deviceManager =
                    com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers.a_2(managerTask)
                val backgroundLoader = BackgroundLoader(1, adManager, true)
                // The background loader thread starts after data and the device manager are set,
                // and before the manager is stored on the activity and the controller.
                Thread(backgroundLoader).start()
                activity.adManager = adManager
                controller.adManager = adManager
                // Cleared here and set again below, once the new controller is built.
                activity.bannerController = null

                // Banner controller
                val container = activity.adContainer()
                // Read back from the activity, so this is the manager created above.
                val manager = activity.adManager
                val gameConfig = activity.config
                val eventLog = activity.appState().controller.eventLog
                val applicationContext = activity.applicationContext
                val sdk = controller.sdk
                val mediaLoader = MediaLoader(applicationContext, sdk)
                val bannerController = BannerController()
                bannerController.activity = activity
                bannerController.container = container
                bannerController.manager = manager
                bannerController.config = gameConfig
                bannerController.eventLog = eventLog
                bannerController.mediaLoader = mediaLoader
                bannerController.holder = CallbackHolder(10, false)
                activity.bannerController = bannerController

                // Interstitial and rewarded show manager
                val statsPackageId = activity.packageId
                val statsQueue = activity.appState().controller.stats
                val statsConfig = activity.config
                // The reporter must exist before the show manager is built, because AdShowManager
                // takes it as an argument.
                activity.statsReporter = AdStatsReporter(statsPackageId, statsQueue, activity, activity, statsConfig, false, activity)
                val baseController = activity.appState().controller
                // The match ignores case and stops at the first hit; with no match, AUTO_CACHE is
                // kept.
                val interstitialMgrType = baseController.adManager.currentData().interstitialMgrType
                for (type in InterstitialManagerType.values()) {
                    if (type.key.equals(interstitialMgrType, ignoreCase = true)) {
                        managerType = type
                        break
                    }
                }
                if (managerType.ordinal != 1) {
                    val showAdManager = activity.adManager
                    val showConfig = activity.config
                    val showEventLog = activity.appState().controller.eventLog
                    val showStats = activity.statsReporter
                    activity.showManager = AdShowManager(showAdManager, showConfig, showEventLog, showStats, activity, activity)
                } else {
                    val showAdManager = activity.adManager
                    val showConfig = activity.config
                    val showEventLog = activity.appState().controller.eventLog
                    val showStats = activity.statsReporter
                    activity.showManager = AdShowManager(showAdManager, showConfig, showEventLog, showStats, activity, activity)
                }
                val rewardedPackageId = activity.packageId
                val rewardedStatsQueue = activity.appState().controller.stats
                val rewardedConfig = activity.config
                // A second reporter, built with true in place of false, serves rewarded ads and is
                // attached to the show manager below.
                val rewardedStats =
                    AdStatsReporter(rewardedPackageId, rewardedStatsQueue, activity, activity, rewardedConfig, true, activity)
                val showManager = activity.showManager
                showManager.rewardedEnabled = true
                showManager.rewardedPlacement = rewardedPlacement
                showManager.rewardListener = activity
                showManager.rewardedStats = rewardedStats
                showManager.host = activity
                showManager.readyTypes = HashSet()
                showManager.lastShown = HashMap()
                showManager.requestedTypes = HashSet()
                activity.requireConfig()

                // Mediation engine with the stored user id and country
                val mediation: SharedEngine?
                if (!FtdGameConfig.isMediationDisabled()) {
                    activity.appState()
                    val engineOwner = activity.showManager
                    val networks = BaseGameConfig.NETWORKS
                    val engine = SharedEngine()
                    engine.owner = engineOwner
                    engine.secondary = networks
                    engine.pending = ArrayList()
                    // The engine takes the show manager as owner and the network list as
                    // secondary. prepare() runs before primary is set, and start() runs after.
                    engine.prepare()
                    engine.primary = TaskWrapper(engine, 27)
                    engine.start()
                    val userController = activity.appState().controller
                    // The user id and the country are read from preferences only when the
                    // controller does not already hold them, and are then kept on the controller.
                    if (userController.userId == null) {
                        val userPrefs = userController.prefs
                        val idKey = "k_p_u_str_" + "a_l_p_u_id"
                        userController.userId = (userPrefs as PreferencesStore).preferences.getString(idKey, null)
                    }
                    val userId = userController.userId
                    val countryController = activity.appState().controller
                    if (countryController.userCountry == null) {
                        val countryPrefs = countryController.prefs
                        val countryKey = "k_p_u_str_" + "a_l_p_u_cy"
                        countryController.userCountry = (countryPrefs as PreferencesStore).preferences.getString(countryKey, null)
                    }
                    val userCountry = countryController.userCountry
                    engine.userId = userId
                    engine.userCountry = userCountry
                    // Registers the engine in the ad manager's loaders set.
                    activity.adManager.loaders.add(engine)
                    mediation = engine
                } else {
                    mediation = null
                }
                val readyManager = activity.showManager
                readyManager.mediation = mediation
                val managerBase = readyManager.manager
                // The listener is attached first. If the manager is already active, the show
                // manager is told it is ready at once; otherwise initPending marks that step for
                // later.
                managerBase.app.addListener(ManagerListener(readyManager, 0))
                if (managerBase.active) {
                    readyManager.onManagerReady()
                } else {
                    readyManager.initPending = true
                }
                val listenerOwner = activity.adManager
                // Mediation is copied onto the ad manager only when p_2.u returns true for it.
                if (p_2.u(listenerOwner)) {
                    listenerOwner.mediation = mediation
                }
                val banner = activity.bannerController
                val bannerListeners = listenerOwner.listeners
                // The banner controller, the show manager and the screen coordinator are each
                // added to the listener list at most once, in that order.
                if (!bannerListeners.contains(banner)) {
                    bannerListeners.add(banner)
                }
                val showListenerOwner = activity.adManager
                val showListener = activity.showManager
                val showListeners = showListenerOwner.listeners
                if (!showListeners.contains(showListener)) {
                    showListeners.add(showListener)
                }
                val screenListenerOwner = activity.adManager
                val screenListener = activity.screenCoordinator
                val screenListeners = screenListenerOwner.listeners
                if (!screenListeners.contains(screenListener)) {
                    screenListeners.add(screenListener)
                }

                // Exit dialog and screen coordinator wiring
                val exitPlacement = AdPlacement.EXIT_GAME_TEXT_DIALOG
                val exitAdManager = activity.adManager
                val exitConfig = activity.config
                val exitEventLog = activity.appState().controller.eventLog
                activity.exitDialog = ExitDialogController(exitPlacement, activity, exitAdManager, exitConfig, exitEventLog)
                val coordinator = activity.screenCoordinator
                // Created lazily; backAction below is a TaskWrapper that targets this holder.
                if (activity.callbackHolder == null) {
                    activity.callbackHolder = CallbackHolder(activity, 27)
                }
                val callbackHolder = activity.callbackHolder
                val backAction = TaskWrapper(16, false)
                backAction.target = callbackHolder
                val coordinatorShowManager = activity.showManager
                val coordinatorBanner = activity.bannerController
                val exitDialog = activity.exitDialog
                val coordinatorCoins = activity.coinsManager
                // The coordinator is wired last, after the show manager, banner controller, exit
                // dialog and coins manager it receives all exist.
                coordinator.backAction = backAction
                coordinator.showManager = coordinatorShowManager
                coordinator.bannerController = coordinatorBanner
                coordinator.exitDialog = exitDialog
                coordinator.coins = coordinatorCoins
                coordinator.host = activity
            }

            // Shows the task's ad on the activity in first.
            20 -> (second as ShowTask).ad.show(
                first as Activity
            )
            21 -> {
                val part = first as AdPart
                val site = AdType.SITE
                val logger = second as AdShowManager
                val stats = logger.stats
                try {
                    val adType = part.adType
                    // A missing ad type reports "er1". A failed check reports the code held in the
                    // CheckResult after passesCheck, which starts as "ncs". A type that is not
                    // allowed yet is loaded instead of shown.
                    if (adType == null) {
                        stats.report(site, "er1", null)
                    } else {
                        val check = CheckResult("ncs")
                        if (!logger.passesCheck(check, false)) {
                            stats.report(site, check.code, null)
                        } else if (!logger.isInterstitialAllowed(adType)) {
                            logger.loadInterstitial(adType)
                        } else {
                            val mediation = logger.mediation
                            part.subTypeId
                            // 1: shown, 2: type not handled by mediation, 3: no adapter
                            var result = 3
                            if (!(mediation.interstitialTypes as HashSet<*>).contains(adType)) {
                                result = 2
                            } else {
                                val adInterstitial = mediation.adapterFor(adType)
                                if (adInterstitial != null) {
                                    adInterstitial.showInterstitial()
                                    result = 1
                                }
                            }
                            // Any result other than 1 goes through StatusCodes.indexOf: index 1
                            // reports "ust", index 2 reports "uat", and other indexes report
                            // nothing. Any Throwable in this flow reports "ex1".
                            if (result != 1) {
                                val index = StatusCodes.indexOf(result)
                                if (index != 1) {
                                    if (index == 2) {
                                        stats.report(site, "uat", null)
                                    }
                                } else {
                                    stats.report(site, "ust", null)
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    stats.report(site, "ex1", null)
                }
            }
            22 -> {
                val part = first as AdRewardedVideoPart
                val site = AdType.SITE
                val logger = second as AdShowManager
                try {
                    val adType = part.adType
                    // This follows the interstitial flow, but reports on rewardedStats and has no
                    // check step before the allowed test. reportFailure gets 103 for a missing
                    // type and 106 when something is thrown.
                    if (adType == null) {
                        logger.reportFailure(103, logger.placement, "null ad type")
                        logger.rewardedStats.report(site, "er1", null)
                    } else if (!logger.isRewardedAllowed(adType)) {
                        logger.loadRewarded(adType)
                    } else {
                        val mediation = logger.mediation
                        part.subTypeId
                        // 1: shown, 2: type not handled by mediation, 3: no adapter
                        var result = 3
                        if (!(mediation.rewardedTypes as HashSet<*>).contains(adType)) {
                            result = 2
                        } else {
                            val adRewarded = mediation.adapterFor(adType)
                            if (adRewarded != null) {
                                adRewarded.showRewarded()
                                result = 1
                            }
                        }
                        if (result != 1) {
                            val index = StatusCodes.indexOf(result)
                            if (index != 1) {
                                if (index == 2) {
                                    logger.rewardedStats.report(site, "uat", null)
                                }
                            } else {
                                logger.rewardedStats.report(site, "ust", null)
                            }
                            // Sent for every result other than 1, whatever StatusCodes.indexOf
                            // returned.
                            logger.reportFailure(105, logger.placement, "addAdResult not OK")
                        }
                    }
                } catch (e: Throwable) {
                    logger.rewardedStats.report(site, "ex1", null)
                    logger.reportFailure(106, logger.placement, "arv ex")
                }
            }
            23 -> {
                val au = second as IgniteAuthenticationComponent

                val resolved =
                    if (au.isAvailable()) {
                        try {
                            val versionJson = au.service.version()
                            VersionParser.parse(JSONObject(versionJson))
                        } catch (e: Exception) {
                            ErrorReporter.report(ErrorCode.ONE_DT_GENERAL_ERROR, e)
                            DebugLog.log(
                                "%s: resolveIgniteServiceVersion : unable to resolve version : %s",
                                "IgniteAuthenticationComponent", e.toString()
                            )
                            ServiceVersion(false, "")
                        }
                    } else {
                        ServiceVersion(false, "")
                    }
                // serviceVersion is set before the callback is posted to the main thread, so the
                // callback reads the resolved value.
                au.serviceVersion = resolved
                MainThread.handler.post(first as CallbackTask)
            }

            24 -> (second as SessionHandler).handle(first as SessionEvent)
            // Kind 25 delivers the addresses with a null error. Kind 26 delivers the exception
            // with null addresses.
            25 -> ((second as CallbackTask).target as UPNPDeviceDescriptionResponseCallback)
                .onResponse(null, first as Array<InetAddress>, null)
            26 -> ((second as CallbackTask).target as UPNPDeviceDescriptionResponseCallback)
                .onResponse(first as Exception, null, null)

            // Kinds 27 and 28 swap slots: 27 keeps the continuation in second and the dispatcher
            // in first, and 28 does the reverse.
            27 -> (second as SuspendedContinuation).resumeUndispatched(first as Dispatcher)
            // Any kind not listed, including negative values and values above 28, fails the
            // CompletionSource in first with the Exception in second.
            28 -> (first as SuspendedContinuation).resumeUndispatched(second as HandlerDispatcher)
            else -> (first as CompletionSource).setException(second as Exception)
        }
    }

    /**
     * Run for kind 14. The worker's c monitor is held across the d check and the call on e, so the
     * two happen as one step for any other code locking c. When d is true, e.h gets a new o_2;
     * otherwise e.j gets the LockFilter in first.
     */
    private fun reportResult() {
        synchronized(((second as ConstraintTrackingWorker).c)) {
            if ((second as ConstraintTrackingWorker).d) {
                (second as ConstraintTrackingWorker).e.h(o_2())
            } else {
                (second as ConstraintTrackingWorker).e.j(first as LockFilter)
            }
        }
    }

    /**
     * Runs queued tasks on the calling thread until the queue is empty. The first pass claims the
     * executor by moving it to RUNNING (4) and counting the run. If another worker already holds
     * RUNNING, it returns without doing anything. Later passes skip the claim because
     * alreadyRunning is set.
     */
    fun drainQueue() {
        var alreadyRunning = false
        var interrupted = false
        try {
            while (true) {
                val executor = second as SequentialExecutor
                var stop = false
                synchronized(executor.queue) {
                    if (!alreadyRunning) {
                        if (executor.workerRunningState == 4) { // RUNNING
                            stop = true
                        } else {
                            executor.workerRunCount++
                            executor.workerRunningState = 4 // RUNNING
                            alreadyRunning = true
                        }
                    }
                    if (!stop) {
                        // Polling, and the switch to IDLE (1) when the poll finds nothing, happen
                        // under the same lock as the claim, so state and queue change together.
                        first = executor.queue.poll() as Runnable?
                        if (first == null) {
                            executor.workerRunningState = 1 // IDLE
                            stop = true
                        }
                    }
                }
                if (stop) {
                    break
                }
                // Clear the interrupt flag before each task and restore it at the end
                interrupted = interrupted or Thread.interrupted()
                try {
                    (first as Runnable).run()
                } catch (e: RuntimeException) {
                    // A RuntimeException is logged and the loop moves on to the next task. An
                    // Error escapes with the state still RUNNING, and run() resets it for kind 5.
                    SequentialExecutor.log.log(Level.SEVERE, "Exception while executing runnable " + first as Runnable, e)
                } finally {
                    // Cleared even when the task throws, so toString does not report a finished
                    // task as running.
                    first = null
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }

    /**
     * Writes a "load_mode" entry into the holder in second: modes 0 to 3 give M, A, R and I. Any
     * other mode returns before the key is written, so no key is left without a value.
     */
    fun logLoadMode(mode: Int) {
        val event = second as com.velvovik.internal.a_2
        val loadType = when (mode) {
            0 -> "M"
            1 -> "A"
            2 -> "R"
            3 -> "I"
            else -> {
                return
            }
        }
        event.b("load_mode")
        event.d(loadType)
    }

    /**
     * Writes source, handler, unit, money and precision fields into the holder in second. When
     * extras is a q_2, its fields supply source_id, label and handler; otherwise source_id comes
     * from NetworkLookup and handler is "cas".
     */
    fun logRevenue(ad: com.velvovik.mediation.core.a_2, maxPrice: Double?) {
        val event = second as com.velvovik.internal.a_2
        val extras = ad.extras
        val content = if (extras is q_2) extras else null
        if (content != null) {
            val networkId = content.f.b
            event.b("source_id")
            event.f(networkId)
            val label = content.d
            event.b("label")
            event.d(label)
            val handler = content.e
            event.b("handler")
            event.d(handler)
        } else {
            // Source id 32 is looked up by name. A missing name is treated as "Custom", and a name
            // the lookup does not find gives id 0. Other ids are looked up directly by id.
            if (ad.sourceId == 32) {
                val sourceName = ad.sourceName
                val name = sourceName ?: "Custom"
                val network = NetworkLookup.byName(name)
                val networkId = network?.b ?: 0
                event.b("source_id")
                event.f(networkId)
            } else {
                val networkId = NetworkLookup.byId(ad.sourceId).b
                event.b("source_id")
                event.f(networkId)
            }
            event.b("handler")
            event.d("cas")
        }
        val unitId = ad.unitId
        event.b("unit_id")
        event.d(unitId)
        // Money values are scaled by 1000 and rounded; for example, costPerMille 0.25 gives 250.
        // With maxPrice, revenue holds the scaled costPerMille and cost the scaled maxPrice.
        // Without it only cost is written, from costPerMille.
        if (maxPrice != null) {
            val predictedValue = MathUtil.roundToInt(ad.costPerMille * 1000.0)
            event.b("revenue")
            event.f(predictedValue)
            val costValue = MathUtil.roundToInt(maxPrice * 1000.0)
            event.b("cost")
            event.f(costValue)
        } else {
            val costValue = MathUtil.roundToInt(ad.costPerMille * 1000.0)
            event.b("cost")
            event.f(costValue)
        }
        // Codes 0 to 3 map to U, P, F and E. Any other code is written as "?" rather than skipped,
        // unlike in logLoadMode and logFormat.
        val precision = when (ad.revenuePrecision) {
            0 -> "U"
            1 -> "P"
            2 -> "F"
            3 -> "E"
            else -> {
                "?"
            }
        }
        event.b("precision")
        event.d(precision)
        val creativeId = ad.creativeId
        // creative_id is written only when present, and through i rather than d.
        if (creativeId != null) {
            event.b("creative_id")
            event.i(creativeId)
        }
    }

    /**
     * Writes a "format" entry: format.b values 0 to 6 map to B, I, R, O, N, M and IB. Any other
     * value returns without writing.
     */
    fun logFormat(format: com.velvovik.sdk.a_2) {
        val event = second as com.velvovik.internal.a_2
        val aid = when (format.b) {
            0 -> "B"
            1 -> "I"
            2 -> "R"
            3 -> "O"
            4 -> "N"
            5 -> "M"
            6 -> "IB"
            else -> {
                return
            }
        }
        event.b("format")
        event.d(aid)
    }

    companion object {
        /**
         * Starts a new holder with h(3, "{") and writes event_name and event_num. Kinds 0 to 13
         * map to names, and any other kind is recorded as "wrong" instead of failing. For example,
         * eventKind 14 with eventNumber 2 gives event_name "wrong" and event_num 2.
         */
        private fun buildEventHolder(eventKind: Int, eventNumber: Int): com.velvovik.internal.a_2 {
            val holder = com.velvovik.internal.a_2()
            holder.h(3, "{")
            val eventName = when (eventKind) {
                0 -> "load"
                1 -> "load_fail"
                2 -> "loaded"
                3 -> "impression"
                4 -> "click"
                5 -> "reward"
                6 -> "start"
                7 -> "show"
                8 -> "show_fail"
                9 -> "showed"
                10 -> "source_load"
                11 -> "source_fill"
                12 -> "source_win"
                13 -> "source_loss"
                else -> "wrong"
            }
            holder.b("event_name")
            holder.d(eventName)
            holder.b("event_num")
            holder.f(eventNumber)
            return holder
        }
    }
}
