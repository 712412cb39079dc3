/*
 * Bundles many unrelated roles into one class: an integer kind chosen by the constructor, plus
 * three untyped slots (primary, secondary, tertiary) that each constructor fills with the objects
 * its role needs. Methods cast the slots back to the types their matching constructor stored, and
 * only toString reads kind, so calling a method on a holder built for another role fails with a
 * cast or null error instead of being rejected. The roles include picking a media extractor by
 * sniffing the stream, writing timestamped samples to a track, constraint-layout measurement, an
 * SSL unwrap loop, HTTP status and header parsing, toolbar navigation handling, URL launching and
 * marketing-goal counters kept in preferences. Some flows need a set-up call first: b or d before
 * a or e, and initExtractor or initLegacyExtractor before getPosition returns a real offset.
 */
package com.velvovik.adapters.exchange.rendering.utils.url.action

import J3.A_2
import J3.K
import P2.O_2
import P2.P_2
import V2.g_2
import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.jalvono.ftdunlim.FTDAndroidApplication
import com.jalvono.ftdunlim.GameApplication
import com.jalvono.ftdunlim.LoadingFragment
import com.jalvono.ftdunlim.template.GoalReporter
import com.jalvono.ftdunlim.template.ProgressTask
import com.jalvono.ftdunlim.template.TemplateHost
import f3.C_2
import f3.x_2
import io.appmetrica.analytics.AppMetrica
import java.io.EOFException
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLEngineResult
import javax.net.ssl.SSLException

/**
 * Shared holder whose behaviour is selected by [kind]; the three value slots
 * carry whatever state the selected role needs.
 */
class TypedHolder : com.velvovik.adapters.exchange.rendering.mraid.methods.network.a_2,
    com.velvovik.mediation.a_2, q6.b_2, x_2, i.c_2, l1.s_2, n5.e_2, n5.f_2, m5.u_2, p8.i_2 {

    /**
     * Set once by every constructor; toString is the only member that branches on it.
     */
    @JvmField
    val kind: Int

    /**
     * Meaning depends on the constructor, for example the chosen extractor, the timestamp
     * adjuster, the status line, the goal reporter or the saved navigation icon.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Per-role slot such as the current extractor input, the output track, the target view or the
     * host application.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Per-role slot such as the extractor factory, the media format, the preferences store, the
     * toolbar or the header collection.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Process-wide shared instance, created lazily on first request.
     */
    companion object {
        @JvmField
        var defaultInstance: TypedHolder? = null

        /**
         * Filled by getInstance on first use and returned unchanged afterwards.
         */
        @JvmField
        var cachedInstance: TypedHolder? = null

        /**
         * First call builds a kind-16 holder with a ConcurrentHashMap in primary and caches it;
         * later calls return that same cached object.
         */
        @JvmStatic
        fun getInstance(): TypedHolder {
            if (cachedInstance == null) {
                val holder = TypedHolder(16)
                holder.primary = ConcurrentHashMap<Any, Any>()
                cachedInstance = holder
            }
            return cachedInstance!!
        }

        /**
         * Maps the index returned by w.f_2.d(goal) to a preference key prefix; indexes 0, 1 and 2
         * each get their own prefix, and any other result falls back to "undef_key", so distinct
         * unknown goals share one key.
         */
        @JvmStatic
        fun marketingGoalKey(goal: Int): String {
            return when (w.f_2.d(goal)) {
                0 -> "mkt_goal-ads_count"
                1 -> "mkt_goal-levels_count"
                2 -> "mkt_goal-retention_btwn"
                else -> "undef_key"
            }
        }
    }

    /**
     * Leaves all three slots null; the caller fills them afterwards, as getInstance does.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        primary = value
    }

    /**
     * Parameter order differs from slot order: the first argument goes to tertiary, the second to
     * primary, the third to secondary.
     */
    constructor(third: Any?, first: Any?, second: Any?, kind: Int) {
        this.kind = kind
        tertiary = third
        primary = first
        secondary = second
    }

    /**
     * Kind 1 holds two activity-reference holders, both starting empty; getActivity prefers
     * secondary and falls back to tertiary.
     */
    constructor() {
        kind = 1
        secondary = com.velvovik.adapters.exchange.rendering.loading.a_2(null as WeakReference<*>?)
        tertiary = com.velvovik.adapters.exchange.rendering.loading.a_2(null as WeakReference<*>?)
    }

    /**
     * Kind 7 builds a media3 format that a and b emit, and kind 17 keeps the text as a name for
     * toString; every other kind builds a P_2 format that d and e emit.
     */
    constructor(text: String, kind: Int) {
        this.kind = kind
        when (kind) {
            7 -> {
                val builder = k0.o_2()
                builder.l = k0.A_2.k(text)
                primary = androidx.media3.common.b_2(builder)
            }
            17 -> {
                // A single node serves as both head and tail of the list that toString walks,
                // starting from the node after the head.
                val head = i.w_2(21, '\u0000')
                secondary = head
                tertiary = head
                primary = text
            }
            else -> {
                val builder = O_2()
                builder.k = text
                primary = P_2(builder)
            }
        }
    }

    /**
     * Kind 4 picks a back-callback implementation by SDK level: level 34 or above gets f4.e_2,
     * level 33 gets f4.c_2 and anything lower leaves primary null, which makes
     * setBackCallbackEnabled do nothing.
     */
    constructor(callback: f4.b_2, view: View) {
        kind = 4
        val sdk = Build.VERSION.SDK_INT
        primary = if (sdk >= 34) f4.e_2() else if (sdk >= 33) f4.c_2() else null
        secondary = callback
        tertiary = view
    }

    /**
     * Kind 6 keeps the context, the location manager and a fresh i.O_2 instance.
     */
    constructor(context: Context, locationManager: LocationManager) {
        kind = 6
        tertiary = i.O_2()
        primary = context
        secondary = locationManager
    }

    /**
     * Kind 20 holds the list that updateHierarchy rebuilds, one measurement object that measure
     * reuses on every call, and the container whose solve runs in solveLinearSystem.
     */
    constructor(container: y.e_2) {
        kind = 20
        primary = ArrayList<Any?>()
        secondary = z.b_2()
        tertiary = container
    }

    /**
     * Kind 12 starts with secondary null, so o treats the first line it receives as the status
     * line.
     */
    constructor(response: p5.d_2) {
        kind = 12
        tertiary = response
        primary = m5.d_2(5)
    }

    /**
     * Kind 13 stores the two flows and the combining function that collect merges.
     */
    constructor(first: p8.i_2, second: p8.P_2, transform: b8.q_2) {
        kind = 13
        primary = first
        secondary = second
        tertiary = transform as U7.i_2
    }

    /**
     * Kind 14 appends two processors to the caller's chain; with three processors the chain has
     * five entries, where index 3 is extractProcessor and index 4 is rateProcessor.
     */
    constructor(processors: Array<l0.d_2>) {
        kind = 14
        val extraProcessor = t0.K()
        val rateProcessor = l0.f_2()
        // Both float fields start at 1.0, the four format fields start at l0.b_2.e, and the
        // buffers start at the shared empty buffer before the processor is placed in the chain.
        rateProcessor.c = 1.0f
        rateProcessor.d = 1.0f
        val notSet = l0.b_2.e
        rateProcessor.e = notSet
        rateProcessor.f = notSet
        rateProcessor.g = notSet
        rateProcessor.h = notSet
        val empty = l0.d_2.a
        rateProcessor.k = empty
        rateProcessor.l = empty.asShortBuffer()
        rateProcessor.m = empty
        rateProcessor.b = -1
        val chain = arrayOfNulls<l0.d_2>(processors.size + 2)
        primary = chain
        System.arraycopy(processors, 0, chain, 0, processors.size)
        secondary = extraProcessor
        tertiary = rateProcessor
        chain[processors.size] = extraProcessor
        chain[processors.size + 1] = rateProcessor
    }

    /**
     * Kind 9 is used by h, which hands the pending data to the sink and signals the callback once
     * nothing is left.
     */
    constructor(sink: m5.r_2, pending: m5.o_2, callback: n5.b_2) {
        kind = 9
        primary = sink
        secondary = pending
        tertiary = callback
    }

    /**
     * Kind 8 starts the allocator's c at 8192, which sizes the first unwrap buffer in i; secondary
     * collects incoming data that has not yet been unwrapped.
     */
    constructor(ssl: m5.e_2) {
        kind = 8
        tertiary = ssl
        val allocator = D0.m_2()
        allocator.c = Math.max(0, 8192)
        primary = allocator
        secondary = m5.o_2()
    }

    /**
     * Kind 5 saves the toolbar's current icon and content description so that p and q(0) can
     * restore them later.
     */
    constructor(toolbar: Toolbar) {
        kind = 5
        primary = toolbar
        secondary = toolbar.navigationIcon
        tertiary = toolbar.navigationContentDescription
    }

    /**
     * tertiary is replaced with a fresh input on every call, but once an extractor is chosen it is
     * reused and no sniffing repeats. When the factory returns exactly one extractor, it is used
     * without being checked against the stream.
     */
    fun initExtractor(
        dataReader: p0.h_2,
        uri: Uri,
        responseHeaders: Map<String, List<String>>,
        position: Long,
        length: Long,
        output: y0.L_2
    ) {
        val input = F0.j(dataReader, position, length)
        tertiary = input
        if ((secondary as F0.n_2?) != null) {
            return
        }
        // The factory may use the URI and response headers to decide which extractors to return
        // and in what order; sniffing follows that order.
        val extractors = (primary as F0.q_2).a(uri, responseHeaders)
        val count = extractors.size
        // Checks the count under the name "expectedSize" before sizing the failure collection with
        // it.
        v4.r_2.b(count, "expectedSize")
        val sniffFailures = app.collections.F_2(count)
        if (extractors.size != 1) {
            // Try each extractor until one recognises the stream.
            for (extractor in extractors) {
                try {
                    // The first extractor whose sniff returns true wins, and later ones are never
                    // tried.
                    if (extractor.d(input)) {
                        secondary = extractor
                        break
                    }
                    // Each extractor that declines adds its f() result to sniffFailures, which
                    // feeds the error thrown when none match.
                    sniffFailures.c(extractor.f())
                } catch (e: EOFException) {
                } finally {
                    // Sniffing may only peek, so unless a match was found the read position must
                    // still equal the starting position; an EOFException counts as a decline, and
                    // the reset of g prepares the next extractor.
                    n0.a_2.h(secondary != null || input.e == position)
                    input.g = 0
                }
            }
            // No extractor accepted the stream, so the error message lists every extractor's name,
            // comma separated.
            if (secondary == null) {
                val message = StringBuilder("None of the available extractors (")
                val joiner = F0.m_2(", ")
                val extractorList = app.collections.I_2.n(extractors)
                val nameFunction = t7.a_2(16)
                // p_2.u decides which of two mapping wrappers turns the extractor list into names;
                // both use the same name function.
                val names = if (androidx.fragment.app.p_2.u(extractorList)) {
                    app.collections.T_2(extractorList, nameFunction)
                } else {
                    app.collections.U_2(extractorList, nameFunction)
                }
                val joined = StringBuilder()
                joiner.a(joined, names.iterator())
                val text = message.append(joined.toString()).append(") could read the stream.").toString()
                val details = sniffFailures.f()
                val error = L0.d_2(text, null, false, 1)
                app.collections.I_2.m(details)
                throw error
            }
        } else {
            secondary = extractors[0]
        }
        (secondary as F0.n_2).e(output)
    }

    /**
     * Reads the boolean "<prefix>_reached" from the store, defaulting to false when the goal has
     * never been marked.
     */
    fun isGoalReached(goal: Int): Boolean {
        val prefs = primary as k6.c_2?
        val key = marketingGoalKey(goal) + "_reached"
        return (prefs as X5.b_2).a.getBoolean(key, false)
    }

    /**
     * Returns true only when tertiary is a GameApplication whose marketingGoalParams is set and
     * primary is non-null; any exception, including a failed cast, gives false.
     */
    fun hasMarketingGoal(): Boolean {
        try {
            val host = tertiary as TemplateHost?
            if (host != null && (host as GameApplication).gameData3.marketingGoalParams != null
                && (primary as k6.c_2?) != null
            ) {
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Copies the widget's two behaviours and current size into the shared measurement, calls the
     * measurer, then writes the measured size and flags back to the widget. The return value is
     * the i flag, which is cleared before measuring and may be set by the measurer.
     */
    fun measure(strategy: Int, measurer: androidx.constraintlayout.widget.f_2, widget: y.d_2): Boolean {
        val measurement = secondary as z.b_2
        val behaviours = widget.o0
        val matchConstraints = widget.s
        measurement.a = behaviours[0]
        measurement.b = behaviours[1]
        measurement.c = widget.n()
        measurement.d = widget.k()
        measurement.i = false
        measurement.j = strategy
        val horizontalMatch = measurement.a == 3
        val verticalMatch = measurement.b == 3
        val horizontalUseRatio = horizontalMatch && widget.V > 0.0f
        val verticalUseRatio = verticalMatch && widget.V > 0.0f
        // A behaviour of 3 with ratio V above zero and match constraint 4 is switched to 1. For
        // example, behaviours [3, 2], V 1.5 and s[0] 4 give a horizontal value of 1 and leave the
        // vertical value at 2.
        if (horizontalUseRatio && matchConstraints[0] == 4) {
            measurement.a = 1
        }
        if (verticalUseRatio && matchConstraints[1] == 4) {
            measurement.b = 1
        }
        measurer.b(widget, measurement)
        widget.J(measurement.e)
        widget.G(measurement.f)
        widget.D = measurement.h
        widget.D(measurement.g)
        // Resets the strategy so that the shared measurement does not carry it into a later call.
        measurement.j = 0
        return measurement.i
    }

    /**
     * Writes true under "<prefix>_reached" and then calls b() on the store, so later isGoalReached
     * calls and the check methods skip this goal.
     */
    fun markGoalReached(goal: Int) {
        val prefs = primary as k6.c_2?
        val key = marketingGoalKey(goal) + "_reached"
        val store = prefs as X5.b_2
        store.d(key, true)
        store.b()
    }

    /**
     * Saves the container's a0 and b0 and zeroes them while J and G apply the new width and
     * height, then puts them back.
     */
    fun solveLinearSystem(container: y.e_2, reason: Int, width: Int, height: Int) {
        val minWidth = container.a0
        val minHeight = container.b0
        container.a0 = 0
        container.b0 = 0
        container.J(width)
        container.G(height)
        // Negative saved values come back as 0. For example, a0 of -5 is restored as 0, while a0
        // of 120 is restored as 120.
        if (minWidth < 0) {
            container.a0 = 0
        } else {
            container.a0 = minWidth
        }
        if (minHeight < 0) {
            container.b0 = 0
        } else {
            container.b0 = minHeight
        }
        // The layout stored at construction gets the reason code before P() runs on it.
        val layout = tertiary as y.e_2
        layout.s0 = reason
        layout.P()
    }

    /**
     * Does nothing when primary is null, which happens for kind 4 below SDK 33.
     */
    fun setBackCallbackEnabled(enabled: Boolean) {
        val callbackApi = primary as f4.c_2?
        callbackApi?.b(secondary as f4.b_2?, tertiary as View?, enabled)
    }

    /**
     * Clears the list and refills it with every child that has behaviour 3 on either axis, then
     * sets the flag b on the container's r0.
     */
    fun updateHierarchy(container: y.e_2) {
        @Suppress("UNCHECKED_CAST")
        val variableWidgets = primary as ArrayList<Any?>
        variableWidgets.clear()
        val size = container.p0.size
        for (index in 0 until size) {
            val widget = container.p0[index] as y.d_2
            val behaviours = widget.o0
            if (behaviours[0] == 3 || behaviours[1] == 3) {
                variableWidgets.add(widget)
            }
        }
        container.r0.b = true
    }

    /**
     * An empty URL does nothing. A live activity is preferred, and the stored Application is used
     * only when getActivity returns null. When both are absent, nothing happens.
     */
    fun openUrl(url: String) {
        if (url.length != 0) {
            try {
                val context: ContextWrapper? = getActivity() ?: primary as Application?
                if (context != null) {
                    val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                    // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a
                    // non-Activity context.
                    if (context !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent, null)
                    return
                }
            } catch (e: Throwable) {
                // Any failure, including no app able to handle the URL, is logged and swallowed.
                androidx.fragment.app.p_2.r(": ", 6, "Service: Open url failed", e)
                return
            }
        }
    }

    /**
     * b must run first, because it stores the adjuster in secondary and the track in tertiary. The
     * whole packet becomes one sample with flag 1 at the computed timestamp.
     */
    override fun a(data: n0.l_2) {
        n0.a_2.i(secondary as n0.q_2?)
        val adjuster = secondary as n0.q_2
        // When the adjuster's c is set, the timestamp is c plus b; otherwise it comes from d().
        // The read happens under the adjuster's lock.
        val timestampUs = synchronized(adjuster) {
            val lastAdjusted = adjuster.c
            if (lastAdjusted != -9223372036854775807L) lastAdjusted + adjuster.b else adjuster.d()
        }
        val offsetUs = (secondary as n0.q_2).e()
        // When either value equals -9223372036854775807L, the data is dropped and nothing reaches
        // the track.
        if (timestampUs != -9223372036854775807L && offsetUs != -9223372036854775807L) {
            val format = primary as androidx.media3.common.b_2
            // When the offset changes, the format is rebuilt with q set to the new offset and sent
            // to the track before the sample, and primary keeps the new format for the next
            // comparison.
            if (offsetUs != format.r) {
                val builder = format.a()
                builder.q = offsetUs
                val updated = androidx.media3.common.b_2(builder)
                primary = updated
                (tertiary as F0.H_2).c(updated)
            }
            val size = data.a()
            (tertiary as F0.H_2).f(size, data)
            (tertiary as F0.H_2).b(timestampUs, 1, size, 0, null)
        }
    }

    /**
     * Calls the generator's a() and b() before reading its e for the track id, and opens that
     * track with type 5 and the format held in primary.
     */
    override fun b(timestampAdjuster: n0.q_2, output: F0.p_2, idGenerator: C_2) {
        secondary = timestampAdjuster
        idGenerator.a()
        idGenerator.b()
        val track = output.track(idGenerator.e, 5)
        tertiary = track
        track.c(primary as androidx.media3.common.b_2)
    }

    /**
     * Does nothing without a handler in secondary. With a host application in tertiary, calls made
     * off the main looper are posted through runOnMainThread, and all other calls run the task
     * inline.
     */
    fun dispatchEvent(event: t6.b_2) {
        val handler = secondary as W5.b_2?
        if (handler != null) {
            try {
                val task = q5.d_2(this, event, false, 3)
                if ((tertiary as FTDAndroidApplication?) != null) {
                    var onMainThread = false
                    try {
                        // If the looper check throws, the call is treated as off the main thread
                        // and the task is posted.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            onMainThread = true
                        }
                    } catch (e: Throwable) {
                    }
                    if (!onMainThread) {
                        (tertiary as FTDAndroidApplication).runOnMainThread(task)
                        return
                    }
                }
                task.run()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Combines the two stored flows with the transform from tertiary. The result is either
     * COROUTINE_SUSPENDED, passed through so the caller suspends, or Unit, which replaces any
     * other completed value.
     */
    override fun collect(collector: p8.j, continuation: S7.d_2): Any? {
        val flows = arrayOf(primary as p8.i_2, secondary as p8.i_2)
        val arrayFactory = p8.N_2(tertiary as b8.q_2, null)
        val block = q8.j(flows, arrayFactory, collector, null)
        val scope = m8.G0_2(continuation.context, continuation, 1)
        var result: Any? = A4.b_2.a0(scope, scope, block)
        val suspended = T7.a_2.COROUTINE_SUSPENDED
        val unit = O7.y_2.a
        if (result != suspended) {
            result = unit
        }
        if (result == suspended) {
            return result
        }
        return unit
    }

    /**
     * Same set-up as b for the P_2 format types: it stores the adjuster, opens track type 5 and
     * emits the format held in primary.
     */
    override fun d(timestampAdjuster: J3.H_2, output: V2.k_2, idGenerator: C_2) {
        secondary = timestampAdjuster
        idGenerator.a()
        idGenerator.b()
        val track = output.track_2(idGenerator.e, 5)
        tertiary = track
        track.e(primary as P_2)
    }

    /**
     * Mirrors a. It requires d first, compares the offset with the format's q and writes each
     * packet as one sample with flag 1, skipping it when either value is -9223372036854775807L.
     */
    override fun e(data: A_2) {
        J3.b_2.j(secondary as J3.H_2?)
        val adjuster = secondary as J3.H_2
        val timestampUs = synchronized(adjuster) {
            val lastAdjusted = adjuster.c
            if (lastAdjusted != -9223372036854775807L) lastAdjusted + adjuster.b else adjuster.c()
        }
        val offsetUs = (secondary as J3.H_2).d()
        if (timestampUs != -9223372036854775807L && offsetUs != -9223372036854775807L) {
            val format = primary as P_2
            if (offsetUs != format.q) {
                val builder = format.a()
                builder.o = offsetUs
                val updated = P_2(builder)
                primary = updated
                (tertiary as V2.s_2).e(updated)
            }
            val size = data.a()
            (tertiary as V2.s_2).d(size, data)
            (tertiary as V2.s_2).b(timestampUs, 1, size, 0, null)
        }
    }

    /**
     * Ignored when the fragment is detached. The percent is |current| divided by total, times 100,
     * truncated; for example, 250 of 1000 gives 25. A total of zero or less gives 0, and the
     * update is posted to the UI thread.
     */
    override fun f(task: ProgressTask, current: Long, total: Long) {
        val fragment: Fragment = tertiary as LoadingFragment
        if (!fragment.isAdded) {
            return
        }
        val percent: Int
        if (total > 0L) {
            percent = try {
                (Math.abs(current).toDouble() / total * 100.0).toInt()
            } catch (e: Exception) {
                0
            }
        } else {
            percent = 0
        }
        fragment.activity!!.runOnUiThread(K1.l_2(this, percent, 5))
    }

    override fun g(): Context {
        return (primary as Toolbar).context
    }

    /**
     * Passes the pending data to the sink. Only when pending's c drops to 0 are the sink's m and
     * the callback's e called with null, and the callback must be non-null at that point.
     */
    override fun h() {
        val callback = tertiary as n5.b_2?
        val sink = primary as m5.r_2
        val pending = secondary as m5.o_2
        sink.r(pending)
        if (pending.c == 0) {
            sink.m(null)
            callback!!.e(null)
        }
    }

    /**
     * The ssl's d flag blocks re-entry while an unwrap pass is running and is cleared in finally,
     * so an exception cannot leave it set. All received data joins pending first.
     */
    override fun i(emitter: m5.p_2, data: m5.o_2) {
        val allocator = primary as D0.m_2
        val pending = secondary as m5.o_2
        val ssl = tertiary as m5.e_2
        val transformed = ssl.q
        if (ssl.d) {
            return
        }
        try {
            ssl.d = true
            data.d(pending)
            val hasRemaining = pending.g()
            val buffers = pending.a
            // Any leftover data from earlier calls is merged into one buffer, so unwrap sees a
            // contiguous record.
            if (hasRemaining) {
                val size = pending.c
                val combined: ByteBuffer
                if (size == 0) {
                    combined = m5.o_2.j
                } else {
                    pending.j(size)
                    combined = pending.n()
                }
                pending.a(combined)
            }
            var buffer = m5.o_2.j
            // Unwrap until the engine makes no more progress.
            while (true) {
                // Each pass takes the next pending buffer once the current one is empty. The
                // output size is max(b, c) capped at a; for example, 3000 bytes produced in one
                // pass set b to 6000 for the next pass.
                if (buffer.remaining() == 0 && buffers.size > 0) {
                    buffer = pending.n()
                }
                var remaining = buffer.remaining()
                val before = transformed.c
                val output = m5.o_2.i(Math.min(Math.max(allocator.b, allocator.c), allocator.a))
                val result = ssl.e.unwrap(buffer, output)
                (output as Buffer).flip()
                if (output.hasRemaining()) {
                    transformed.a(output)
                } else {
                    m5.o_2.l(output)
                }
                allocator.b = (transformed.c - before) * 2
                // On overflow, c doubles and remaining is set to -1, so the progress check below
                // cannot end the loop before retrying with a larger buffer.
                if (result.status == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                    allocator.c = Math.max(0, allocator.c * 2)
                    remaining = -1
                } else if (result.status == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    pending.b(buffer)
                    if (buffers.size <= 1) {
                        break
                    }
                    val size = pending.c
                    val combined: ByteBuffer
                    if (size == 0) {
                        combined = m5.o_2.j
                    } else {
                        pending.j(size)
                        combined = pending.n()
                    }
                    pending.b(combined)
                    buffer = m5.o_2.j
                    remaining = -1
                }
                ssl.a(result.handshakeStatus)
                // The loop ends when a pass neither consumes input nor produces output, and the
                // unconsumed buffer goes back to pending.
                if (buffer.remaining() == remaining && before == transformed.c) {
                    pending.b(buffer)
                    break
                }
            }
            // Unwrapped data is handed on. After that, when o is set and nothing unwrapped
            // remains, the end callback receives p.
            i.a_2.f(ssl, transformed)
            if (ssl.o && !transformed.g()) {
                val endCallback = ssl.t
                endCallback?.e(ssl.p)
            }
        } catch (e: SSLException) {
            // SSL failures go to the ssl's b method instead of propagating.
            ssl.b(e)
        } finally {
            ssl.d = false
        }
    }

    override fun j(): Boolean {
        return true
    }

    /**
     * Sets the icon, then applies the description through q, so 0 restores the description saved
     * at construction.
     */
    override fun l(drawable: Drawable, contentDescription: Int) {
        (primary as Toolbar).setNavigationIcon(drawable)
        q(contentDescription)
    }

    /**
     * Wraps the code in a t6.b_2 event, using it for both fields, and forwards the event only when
     * the handler's Z accepts it; exceptions are swallowed.
     */
    fun sendEvent(code: Int) {
        val handler = secondary as W5.b_2?
        if (handler != null) {
            val event = t6.b_2(code, code)
            try {
                if (handler.Z(event)) {
                    (handler.d as Q5.f_2).a(event, false, handler)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * A URL starting with any of the first seven entries of the helper's scheme list is launched
     * with ACTION_VIEW and returns. When the context is null, the loop exits and the HTTP branch
     * below is tried.
     */
    override fun n(url: String?, contentType: String?) {
        val view = secondary as com.velvovik.adapters.exchange.rendering.views.webview.mraid.b_2
        val context = primary as Context?
        if (!TextUtils.isEmpty(url)) {
            val schemes = com.velvovik.adapters.exchange.rendering.utils.helpers.b_2.b
            for (index in 0 until 7) {
                if (url!!.startsWith(schemes[index])) {
                    if (context != null) {
                        com.velvovik.adapters.exchange.a_2.b(2, "zt", "Redirection succeeded")
                        val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            N8.d_2.X(context.applicationContext, intent)
                            return
                        } catch (e: ActivityNotFoundException) {
                            com.velvovik.adapters.exchange.a_2.a(
                                "zt",
                                "Unable to open url $url. Activity was not found"
                            )
                            return
                        }
                    }
                    break
                }
            }
        }
        // The "http" prefix also matches "https" URLs. Content types accepted by the helper's e
        // are played in the view; other URLs are recorded in the view's g.c and passed to e0.
        if (url != null && (url.startsWith("http") || url.startsWith("https"))) {
            if (com.velvovik.adapters.exchange.rendering.utils.helpers.b_2.e(contentType)) {
                view.playVideo(url)
                return
            }
            val settings = tertiary as c_2
            view.g.c = url
            N8.d_2.e0(context, settings.b, url)
        }
    }

    /**
     * Receives the response one line at a time. The first line is kept as the status line,
     * non-empty lines after it are added to the headers, and the first empty line completes the
     * response.
     */
    override fun o(line: String) {
        val headers = primary as m5.d_2
        val response = tertiary as p5.d_2
        try {
            val trimmed = line.trim { it <= ' ' }
            if ((secondary as String?) == null) {
                secondary = trimmed
                return
            }
            if (!TextUtils.isEmpty(trimmed)) {
                headers.s(trimmed)
                return
            }
            // Splitting into at most three parts keeps spaces inside the reason. "HTTP/1.1 200 OK"
            // gives three parts, and "HTTP/1.1 204" gives two, so the reason becomes an empty
            // string.
            val statusLine = (secondary as String).split(" ", limit = 3)
            if (statusLine.size < 2) {
                throw Exception(IOException("Not HTTP"))
            }
            val request = response.f
            request.l = headers
            val protocol = statusLine[0]
            request.o = protocol
            // A non-numeric code throws here and, like the missing-code case, goes to response.h.e
            // with the exception.
            request.n = Integer.parseInt(statusLine[1])
            response.f.p = if (statusLine.size == 3) statusLine[2] else ""
            // Signals completion of the status line and headers through response.h before any body
            // handling; the method stops here when the request has no body.
            response.h.e(null)
            val body = response.f.k ?: return
            val code = response.f.n
            val emitter: m5.p_2
            // Codes 100 to 199, 204 and 304 get an emitter from s_2.h built without the headers;
            // all other codes get an emitter built from the body and headers.
            if (code >= 100 && code <= 199 || code == 204 || code == 304) {
                emitter = p5.s_2.h(body.c(), null)
            } else {
                if (protocol == null) {
                    p5.w_2.HTTP_1_1
                } else {
                    p5.w_2.d.get(protocol.lowercase(Locale.US))
                }
                emitter = N8.d_2.y(body, headers)
            }
            response.f.b(emitter)
            return
        } catch (e: Exception) {
            response.h.e(e)
            return
        }
    }

    /**
     * Returns the icon captured when the toolbar was stored, not the current one.
     */
    override fun p(): Drawable? {
        return secondary as Drawable?
    }

    /**
     * 0 restores the description captured at construction; any other value is used as a resource
     * id.
     */
    override fun q(contentDescription: Int) {
        val toolbar = primary as Toolbar
        if (contentDescription == 0) {
            toolbar.setNavigationContentDescription(tertiary as CharSequence?)
            return
        }
        toolbar.setNavigationContentDescription(contentDescription)
    }

    /**
     * Returns the holder's current activity while it is neither finishing nor destroyed. Otherwise
     * it falls back to the second holder's activity without checking its state, and returns null
     * when both are empty.
     */
    fun getActivity(): Activity? {
        val current = (secondary as com.velvovik.adapters.exchange.rendering.loading.a_2).a
        val activity = (current?.get()) as Activity?
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            return activity
        }
        val last = (tertiary as com.velvovik.adapters.exchange.rendering.loading.a_2).a
        return (last?.get()) as Activity?
    }

    /**
     * A missing Application is reported as ActivityNotFoundException.
     */
    fun getApplication(): Application {
        val application = primary as Application?
        if (application == null) {
            throw ActivityNotFoundException()
        }
        return application
    }

    /**
     * Returns -1 until an extractor init call has stored an input.
     */
    fun getPosition(): Long {
        val input = tertiary as F0.j?
        if (input != null) {
            return input.e
        }
        return -1L
    }

    override fun toString(): String {
        when (kind) {
            17 -> {
                // Formats as "name{value, value, ...}".
                val builder = StringBuilder(32)
                // The head node carries no value, so printing starts at the node after it. Array
                // values are wrapped and unwrapped through deepToString; for example, name "cfg"
                // with values 1 and [2, 3] prints "cfg{1, [2, 3]}".
                builder.append(primary as String?)
                builder.append('{')
                var holder = (secondary as i.w_2).d as i.w_2?
                var separator = ""
                while (holder != null) {
                    val value = holder.c
                    builder.append(separator)
                    if (value != null && value.javaClass.isArray) {
                        val text = Arrays.deepToString(arrayOf(value))
                        builder.append(text, 1, text.length - 1)
                    } else {
                        builder.append(value)
                    }
                    holder = holder.d as i.w_2?
                    separator = ", "
                }
                return builder.append('}').toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Runs only while a marketing goal is configured and goal 1 is not yet reached. It updates the
     * "_count" key with a(1, key), calls b(), and marks the goal once the stored count reaches
     * adsCount.
     */
    fun checkAdsGoal() {
        val prefs = primary as k6.c_2?
        if (hasMarketingGoal() && !isGoalReached(1)) {
            val key = marketingGoalKey(1) + "_count"
            val store = prefs as X5.b_2
            store.a(1, key)
            store.b()
            val adsCount = ((tertiary as TemplateHost?) as GameApplication).gameData3.marketingGoalParams.adsCount
            if ((prefs as X5.b_2).a.getInt(key, 0) >= adsCount) {
                // The reached flag is written before reporting, so a failing reporter or analytics
                // call, whose exceptions are swallowed, cannot cause a second report.
                markGoalReached(1)
                val reporter = secondary as GoalReporter
                try {
                    reporter.onGoalReached()
                    AppMetrica.reportEvent("mkt_goal-ads_count")
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The first qualifying call only records the current time as the start and returns. Later
     * calls mark goal 3 when the time now falls strictly between start plus retentionFromDay days
     * and start plus retentionTillDay days.
     */
    fun checkRetentionGoal() {
        val host = tertiary as TemplateHost?
        val prefs = primary as k6.c_2?
        if (hasMarketingGoal() && !isGoalReached(3)) {
            val key = marketingGoalKey(3) + "_start"
            val store = prefs as X5.b_2
            val startTime = store.a.getLong(key, 0L)
            val timeNow = System.currentTimeMillis()
            if (startTime <= 0L) {
                store.f(timeNow, key)
                store.b()
                return
            }
            val app = host as GameApplication
            // Days are converted to milliseconds; for example, days 1 and 3 give the window from
            // start + 86,400,000 to start + 259,200,000, both ends excluded.
            val from = app.gameData3.marketingGoalParams.retentionFromDay * 86400000L + startTime
            val to = app.gameData3.marketingGoalParams.retentionTillDay * 86400000L + startTime
            if (timeNow > from && timeNow < to) {
                markGoalReached(3)
                val reporter = secondary as GoalReporter
                try {
                    reporter.onGoalReached()
                    AppMetrica.reportEvent("mkt_goal-retention_btwn")
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Same flow as checkAdsGoal for goal 2, counting under its own "_count" key against
     * levelsCount.
     */
    fun checkLevelsGoal() {
        val prefs = primary as k6.c_2?
        if (hasMarketingGoal() && !isGoalReached(2)) {
            val key = marketingGoalKey(2) + "_count"
            val store = prefs as X5.b_2
            store.a(1, key)
            store.b()
            val levelsCount = ((tertiary as TemplateHost?) as GameApplication).gameData3.marketingGoalParams
                .levelsCount
            if ((prefs as X5.b_2).a.getInt(key, 0) >= levelsCount) {
                markGoalReached(2)
                val reporter = secondary as GoalReporter
                try {
                    reporter.onGoalReached()
                    AppMetrica.reportEvent("mkt_goal-levels_count")
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Same contract as initExtractor, except that the extractor order is built here from a g_2
     * factory. Errors are thrown as Z2.d_2 without collecting per-extractor failure details.
     */
    @Throws(Z2.d_2::class)
    fun initLegacyExtractor(
        dataReader: H3.l_2,
        uri: Uri,
        responseHeaders: Map<String, List<String>>,
        position: Long,
        length: Long,
        output: t3.N_2
    ) {
        val input = V2.f_2(dataReader, position, length)
        tertiary = input
        if ((secondary as V2.i_2?) != null) {
            return
        }
        val factory = primary as g_2
        // Order extractors by the Content-Type header, then the URI, then the default order.
        val extractors = synchronized(factory) {
            // The factory's lock guards the whole ordering, including its a() calls that append
            // extractors to list.
            val defaultOrder = g_2.b
            val list = ArrayList<V2.i_2>(16)
            val contentTypes = responseHeaders["Content-Type"]
            // Only the first Content-Type value counts. A few alias types are renamed first; for
            // example, "audio/x-wav" becomes "audio/wav" and maps to 12.
            var mimeType: String? = if (contentTypes != null && !contentTypes.isEmpty()) contentTypes[0] else null
            val fileType: Int
            if (mimeType != null) {
                when (mimeType) {
                    "audio/x-flac" -> mimeType = "audio/flac"
                    "audio/x-wav" -> mimeType = "audio/wav"
                    "audio/mp3" -> mimeType = "audio/mpeg"
                }
                fileType = when (mimeType) {
                    "audio/eac3-joc", "audio/ac3", "audio/eac3" -> 0
                    "video/mp2p" -> 10
                    "video/mp2t" -> 11
                    "video/webm", "audio/x-matroska", "application/webm", "audio/webm", "video/x-matroska" -> 6
                    "audio/amr-wb", "audio/amr", "audio/3gpp" -> 3
                    "image/jpeg" -> 14
                    "application/mp4", "audio/mp4", "video/mp4" -> 8
                    "video/x-msvideo" -> 16
                    "text/vtt" -> 13
                    "video/x-flv" -> 5
                    "audio/ac4" -> 1
                    "audio/ogg" -> 9
                    "audio/wav" -> 12
                    "audio/flac" -> 4
                    "audio/midi" -> 15
                    "audio/mpeg" -> 7
                    else -> -1
                }
            } else {
                fileType = -1
            }
            // Extractors for the header type go first, then extractors for the type inferred from
            // the URI when it differs, then the remaining entries of the 16-entry default order,
            // skipping both types already added.
            if (fileType != -1) {
                factory.a(fileType, list)
            }
            val uriType = J3.b_2.v(uri)
            if (uriType != -1 && uriType != fileType) {
                factory.a(uriType, list)
            }
            for (index in 0 until 16) {
                val type = defaultOrder[index]
                if (type != fileType && type != uriType) {
                    factory.a(type, list)
                }
            }
            list.toTypedArray()
        }
        if (extractors.size != 1) {
            // Try each extractor until one recognises the stream.
            for (extractor in extractors) {
                try {
                    if (extractor.c(input)) {
                        secondary = extractor
                        break
                    }
                } catch (e: EOFException) {
                } finally {
                    // Unless a match was found, the input must still be at its starting position
                    // after each sniff; g is reset for the next extractor.
                    J3.b_2.i(secondary != null || input.e == position)
                    input.g = 0
                }
            }
            // The message joins every extractor's simple class name in the order they were tried.
            if (secondary == null) {
                val message = StringBuilder("None of the available extractors (")
                val names = StringBuilder()
                for (index in extractors.indices) {
                    names.append(extractors[index].javaClass.simpleName)
                    if (index < extractors.size - 1) {
                        names.append(", ")
                    }
                }
                val text = message.append(names.toString()).append(") could read the stream.").toString()
                throw Z2.d_2(text, null, false, 1)
            }
        } else {
            secondary = extractors[0]
        }
        (secondary as V2.i_2).b(output)
    }

    /**
     * Only logs the failure; no redirect is retried.
     */
    override fun zz() {
        com.velvovik.adapters.exchange.a_2.b(2, "zt", "Open: redirection failed")
    }
}
