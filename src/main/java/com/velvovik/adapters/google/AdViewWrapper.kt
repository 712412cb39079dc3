/*
 * Wraps either a Google AdView (mode 0) or an InMobiBanner (mode 1) as a banner ad instance that
 * returns its view when asked.
 */
package com.velvovik.adapters.google

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.AdInstance
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.ViewFactory
import com.velvovik.sdk.base.TaskDispatcher
import com.google.android.gms.ads.AdView
import com.inmobi.ads.InMobiBanner
import tasks.DestroyTask

class AdViewWrapper private constructor(
    val mode: Int,
    val view: ViewGroup,
) : AdInstance(), ViewFactory {

    constructor(view: AdView)
            : this(0, view)

    /**
     * An InMobiBanner is first removed from a FrameLayout parent, because an Android view can have
     * only one parent when the caller adds it elsewhere.
     */
    override fun createView(request: BannerRequest, listener: AdEventListener): View {
        return when (mode) {
            0 -> view as AdView
            else -> {
                view as InMobiBanner
                (view.parent as? FrameLayout)?.removeView(view)
                view
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // Only the AdView mode posts DestroyTask to the main thread, and it does so after the base
        // teardown.
        if (mode == 0) {
            TaskDispatcher.mainThreadHandler.postDelayed(0, DestroyTask(this, 29))
        }
    }

    constructor(view: InMobiBanner)
            : this(1, view)
}
