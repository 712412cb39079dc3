package mraid.bridge

import A0.f_2

import C0.m_2

import D0.A_2
import D0.C_2

import E8.S_2

import M1.x_2

import P.G0_2
import P.z_2

import Q5.e_2

import Y4.o_2

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView

import androidx.fragment.app.p_2

import com.velvovik.adapters.exchange.rendering.mraid.methods.i_2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalvono.common.storage.GameConfig
import com.jalvono.common.storage.ServerInfo
import com.jalvono.ftdunlim.GameActivity
import com.jalvono.ftdunlim.GameApplication
import com.jalvono.ftdunlim.GameData
import com.jalvono.ftdunlim.SessionChecker
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO
import com.jalvono.ftdunlim.template.ApplicationBase
import com.jalvono.ftdunlim.template.ConfigManager
import com.jalvono.ftdunlim.template.DownloadQueue

import `j$`.util.DesugarCollections

import java.io.InputStream
import java.lang.ref.WeakReference
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CopyOnWriteArrayList

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.json.JSONException
import org.json.JSONObject

import q6.d_2

public class ActionDelegate(public var target: Any?, public val mode: Int) :
    f_2,
    C_2,
    E6.b_2,
    M5.b_2,
    x_2,
    z_2,
    o_2,
    e_2,
    com.velvovik.adapters.exchange.rendering.mraid.handler.a_2,
    com.velvovik.adapters.exchange.rendering.utils.url.a_2,
    q6.e_2,
    z2.c_2,
    d_2,
    o6.b_2,
    q6.c_2 {

    @Suppress("UNUSED_PARAMETER")
    public constructor(mode: Int, flag: Boolean) : this(null, mode)

    public constructor(mode: Int): this(null, mode) {
      target = when (mode) {
          1 -> {
              C4.b_2(22)
          }
          2 -> {
              CopyOnWriteArrayList<Any>()
          }
          4 -> {
              I8.m_2(H8.c_2.i)
          }
          8 -> {
              LinkedHashSet<Any>()
          }
          else -> {
              HashSet<Any?>()
          }
      }
    }

    public companion object {

        @JvmField
        @Volatile
        public var instance: ActionDelegate? = null
    }

    override fun onAdLoaded() {
        when (mode) {
            6 -> {
                val adContainer = target as G6.a_2
                val queue = adContainer.d as G6.b_2
                queue.b[(adContainer.c as E6.c_2).a] = adContainer.e as I6.f_2
            }

            else -> {
                val adContainer = target as G6.a_2
                val queue = adContainer.d as G6.b_2
                queue.b[(adContainer.c as E6.c_2).a] = adContainer.e as M6.c_2
            }
        }
    }

    override fun f(result: q6.a_2): Boolean {
        val task = result.a
        val levelId = task.levelId
        if (result.b) {
            val levelsController = (target as DownloadQueue).levelsController
            val success = (N4.d_2.g.sto as LevelsStatusSTO).markAsDownloaded(levelId, true)
            if (!success || !(levelsController.application as GameApplication).isDownloadAllowed()) {
                result.b = false
                result.c = 7
            } else {
                try {
                    val urlManager = com.velvovik.adapters.exchange.rendering.utils.url.action.b_2.u()
                    urlManager.m(levelId)
                } catch (ignored: Exception) {
                }
            }
        } else if (n0.b_2.a(result.c) && task.fallbackSource != null) {
            val serverSelector = (target as DownloadQueue).getServerSelector()
            serverSelector.X()
            val serverInfo = serverSelector.c as ServerInfo?
            serverInfo?.ip
            if (serverSelector.P()) {
                task.request = (target as DownloadQueue).createRequest(task.levelId, task.path, task.fileName)
                (target as DownloadQueue).enqueue(task)
                return true
            }
            serverSelector.U()
        }
        synchronized(target as DownloadQueue) {
            val queue = target as DownloadQueue
            if (task === queue.activeTask) {
                queue.activeTask = null
            }
        }
        val listener = task.listener
        if ((listener == null || !listener.f(result)) && (task.notifyOnSuccess || !result.b)) {
            (target as DownloadQueue).levelsController.onLevelFinished(levelId)
        }
        return true
    }

    override fun d() {
        val adContainer = target as W5.b_2
        val targetActivity = adContainer.d as GameActivity
        val currentTarget = adContainer.d as GameActivity
        if (targetActivity.screenState == 6 && GameActivity.getMode() == 3 && currentTarget.hintState == 1) {
            currentTarget.hintState = 2
            currentTarget.hintScale = 1.5f
            currentTarget.hintOffsetX = 0.0f
            currentTarget.hintOffsetY = 0.0f
            currentTarget.hintProgress = 0.0f
            currentTarget.hintView.visibility = View.INVISIBLE
            currentTarget.primaryControl.s = null
            currentTarget.secondaryControl.s = null
            currentTarget.resultHandler?.onResult(24, null)
        }
    }

    fun q() {
        val view = target as View? ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            view.windowToken,
            0
        )
    }

    override fun m(s: String?) {
        val configManager = target as ConfigManager
        if (s != null && !"null".equals(s, true)) {
            var gameConfig: GameConfig? = null
            try {
                gameConfig = configManager.gson.fromJson(s, configManager.getConfigType()) as GameConfig?
            } catch (ignored: Exception) {
            }
            if (gameConfig != null) {
                try {
                    val old = configManager.currentConfig
                    if (old != null && old.isSame(gameConfig)) {
                        return
                    }
                    try {
                        gameConfig.gameData.setLostValues(configManager.getLostValues())
                    } catch (ignored: Exception) {
                    }
                    try {
                        gameConfig.gameData.postProcess()
                    } catch (ignored: Exception) {
                    }
                    ConfigManager.applyConfig(configManager, gameConfig, s)
                    val lastTimeLevelsChecked = (configManager.preferences as X5.b_2).a.getLong("k_l_r_l_c_ontime", 0)
                    val diff = System.currentTimeMillis() - lastTimeLevelsChecked
                    if (configManager.networkState.e()) {
                        val levelsMeta = configManager.levelsMeta
                        if (levelsMeta == null) {
                            if (diff > 30000) {
                                configManager.loadLevels()
                            }
                        } else if (levelsMeta.version < configManager.gameConfig.levelsVersion && diff > 30000) {
                            configManager.loadLevels()
                        }
                    }
                } catch (ignored: Exception) {
                    return
                }

                val task = m_2(this, 18)
                try {
                    configManager.executor.g(task)
                } catch (ignored: Exception) {
                }
            }
        } else {
            configManager.serverSelector.X()
            if (configManager.serverSelector.P()) {
                configManager.reload()
            } else {
                configManager.serverSelector.U()
            }
        }
    }

    override fun k(o: Any?, s: String): InputStream {
        return when (M5.a_2.b(s).ordinal) {
            0, 1 -> throw IllegalStateException()
            else -> (target as M5.b_2).k(o, s)
        }
    }

    @Synchronized
    fun n(route: S_2) {
        (target as LinkedHashSet<Any>).remove(route)
    }

    override fun o() {
        (target as D0.o_2).D0(0, 1)
    }

    override fun c() {
        val adContainer = target as D0.o_2
        n0.a_2.i(adContainer.S0)
        val eventDispatcher = adContainer.H0
        val surface = adContainer.S0
        val handler = eventDispatcher.b
        if (handler != null) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            handler.post(A_2(eventDispatcher, surface, elapsedRealtime, 0))
        }
        adContainer.V0 = true
    }

    override fun b(e: Exception) {
        p_2.q(e, StringBuilder("executeGetResizeProperties failed: "), "Resize")
    }

    fun p(): Set<Any> {
        synchronized(target as HashSet<*>) {
            return DesugarCollections.unmodifiableSet(target as HashSet<Any>)
        }
    }

    override fun h(): List<ServerInfo> {
        val app = target as GameApplication
        (app.gameConfig.gameData as GameData).updateServers?.let {
            return it
        }
        return app.getDefaultUpdateServers()
    }

    override fun g(code: Int) {
        val application = target as ApplicationBase
        try {
            val updateTask = application.updateTask
            if (updateTask != null) {
                if (updateTask.h) {
                    updateTask.t()
                    return
                }
                updateTask.e = true
            }
        } catch (ignored: Exception) {
        }
    }

    fun i(runnable: Runnable?) {
        var queue = target as W5.b_2?
        var previous: W5.b_2? = null
        while (queue != null) {
            if (!(queue.c as Runnable).equals(runnable)) {
                previous = queue
                queue = queue.d as W5.b_2?
                continue
            }
            if (previous == null) {
                target = queue.d as W5.b_2?
            } else {
                previous.d = queue.d as W5.b_2?
            }
            break
        }
        target = W5.b_2(18, runnable, target as W5.b_2?)
    }

    fun j(): Boolean {
        val game = (target as SessionChecker).stateManager
        return (game.getSettings().isInitial && game.isActivated()) ||
                game.getOwnerKey().indexOf(
                    game.getSettings().concernEmail.substring(
                        0,
                        game.getSettings().concernEmail.indexOf('@')
                    )
                ) == 2
    }

    override fun l(v: View, insets: G0_2): G0_2 {
        val dialog = target as BottomSheetDialog
        if (dialog.o != null) {
            dialog.g.removeBottomSheetCallback(dialog.o!!)
        }
        dialog.o =
            S3.h_2(dialog.j, insets)
        dialog.o!!.e(dialog.window)
        dialog.g.addBottomSheetCallback(dialog.o!!)
        return insets
    }

    override fun a(url: String) {
        when (mode) {
            19 -> {
                // Resize for MRAID
                val c = target as i_2
                var width = 0
                var height = 0
                var offsetX = 0
                var offsetY = 0
                var allowOffscreen = true
                try {
                    val jsonObject = JSONObject(url)
                    width = jsonObject.optInt("width", 0)
                    height = jsonObject.optInt("height", 0)
                    offsetX = jsonObject.optInt("offsetX", 0)
                    offsetY = jsonObject.optInt("offsetY", 0)
                    allowOffscreen = jsonObject.optBoolean("allowOffscreen", true)
                } catch (e: JSONException) {
                    com.velvovik.adapters.exchange.a_2.a(
                        "Resize",
                        "Failed to get resize values from JSON for MRAID: ${Log.getStackTraceString(e)}"
                    )
                }
                com.velvovik.adapters.exchange.a_2.b(
                    2,
                    "Resize",
                    "resize: x, y, width, height: $offsetX $offsetY $width $height"
                )
                c.g = c.d.i
                c.c.post(
                    com.velvovik.adapters.exchange.rendering.mraid.methods.f_2(
                        c,
                        width,
                        height,
                        offsetX,
                        offsetY,
                        allowOffscreen
                    )
                )
            }

            20 -> {
                // For Video
                val adContainer = target as com.velvovik.adapters.exchange.rendering.video.b_2
                adContainer.g = false
                com.velvovik.adapters.exchange.a_2.b(2, "zb", "Failed to handleUrl: $url. Handling fallback")
            }

            else -> {
                // For Browser
                val adContainer = target as com.velvovik.adapters.exchange.rendering.views.browser.c_2
                com.velvovik.adapters.exchange.a_2.b(2, "zz", "Failed to handleUrl: $url")
                adContainer.b = false
            }
        }
    }

    public override fun zz() {
        when (mode) {
            20 -> { // For Video
                val adContainer = target as com.velvovik.adapters.exchange.rendering.video.b_2
                adContainer.g = false
            }

            else -> { // For Browser
                val adContainer = target as com.velvovik.adapters.exchange.rendering.views.browser.c_2
                adContainer.b = false
                adContainer.a?.finish()
            }
        }
    }

    public fun r(error: com.velvovik.adapters.exchange.api.exceptions.b_2) {
        val creativeMaker = (target as WeakReference<*>)
            .get() as com.velvovik.adapters.exchange.rendering.loading.e_2?
        if (creativeMaker == null) {
            com.velvovik.adapters.exchange.a_2.b(5, "zu", "CreativeMaker is null")
        } else {
            creativeMaker.e.n(error)
            creativeMaker.a()
        }
    }

    override fun createWebView(view: WebView): WebViewProviderBoundaryInterface {
        val createWebView = (target as WebViewProviderFactoryBoundaryInterface)
            .createWebView(view)
        return Y8.b_2.j(WebViewProviderBoundaryInterface::class.java, createWebView) as WebViewProviderBoundaryInterface
    }

    override fun getStatics(): StaticsBoundaryInterface {
        val statics = (target as WebViewProviderFactoryBoundaryInterface)
            .statics
        return Y8.b_2.j(StaticsBoundaryInterface::class.java, statics) as StaticsBoundaryInterface
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        val webkitToCompatConverter = (target as WebViewProviderFactoryBoundaryInterface)
            .webkitToCompatConverter
        return Y8.b_2.j(WebkitToCompatConverterBoundaryInterface::class.java,
            webkitToCompatConverter) as WebkitToCompatConverterBoundaryInterface
    }

    override fun construct(): Any {
        val ctor = target as Constructor<*>
        try {
            return ctor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke constructor '" + a5.c_2.b(ctor) + "' with no args", e);
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Failed to invoke constructor '" + a5.c_2.b(ctor) + "' with no args", e.cause);
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
        }
    }

    override fun e(): Array<String?> {
        return (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    override fun getContext(): Any {
        return target as Context
    }
}
