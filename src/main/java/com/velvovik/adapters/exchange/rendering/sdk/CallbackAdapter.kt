/*
 * Adapts one wrapped object to many single-method callback interfaces: each callback casts
 * delegate to the type its path needs and forwards to it or to a static helper. callbackId picks
 * the branch in onSuccess, apply, onApplyInsets and invoke, while the other callbacks ignore it,
 * so one instance serves only the callbacks matching its delegate type and id. Calling a callback
 * whose cast does not fit the delegate throws ClassCastException.
 */
package com.velvovik.adapters.exchange.rendering.sdk

import viewcompat.ContentCommitter
import viewcompat.InsetsHost

import media.TrackFormat

import numbers.NumberHelper

import windowinfo.WindowBoundsHelper

import android.app.usage.UsageStatsManager
import android.view.View

import com.chartboost.sdk.impl.l_2
import com.chartboost.sdk.impl.nk
import com.chartboost.sdk.impl.v2
import com.chartboost.sdk.view.FullscreenAdActivity
import com.velvovik.adapters.exchange.rendering.models.ModelCallback
import com.velvovik.adapters.exchange.rendering.models.internal.ExposureEvent
import com.velvovik.adapters.exchange.rendering.utils.broadcast.local.BroadcastActionListener
import com.velvovik.adapters.exchange.rendering.utils.url.action.TypedHolder
import com.velvovik.adapters.exchange.rendering.video.VastEvent
import com.velvovik.adapters.exchange.rendering.video.VideoAdController
import com.velvovik.adapters.exchange.rendering.views.ViewListener
import com.velvovik.adapters.exchange.rendering.views.base.BaseAdView
import com.velvovik.internal.integration.IntegrationPageActivity
import com.velvovik.internal.services.ResultHandler
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnSuccessListener
import com.inmobi.media.g1_2
import com.ironsource.adapters.unityads.UnityAdsAdapter
import com.ironsource.adapters.yandex.YandexAdapter
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.tenjin.android.TenjinSDK
import com.tenjin.android.store.TenjinDatasource
import com.unity3d.ads.IUnityAdsTokenListener
import com.unity3d.ads.adplayer.AndroidWebViewContainer
import com.unity3d.services.core.webview.WebView
import com.vungle.ads.internal.platform.AndroidPlatform
import com.yandex.div.core.view2.divs.tabs.DivTabsBinder
import com.yandex.div.internal.widget.tabs.BaseDivTabbedCardUi
import com.yandex.mobile.ads.common.InitializationListener

import records.Record

import mediacodec.CodecInfo
import mediacodec.CodecSelector
import mediacodec.TaskRunner

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback
import io.appmetrica.analytics.impl.G2_2
import io.appmetrica.analytics.impl.e6
import io.appmetrica.analytics.impl.i2_2

import java.util.ArrayList

import player.MetadataInfo
import player.PlayerListener
import player.TrackSelectionParams

import subtitles.CueGroupInfo

import listeners.ListenerEvent

import continuation.AbstractResponder
import continuation.ContinuationListener
import continuation.ContinuationStep
import continuation.FailureReceiver
import continuation.ThenHandler

import functions.ValueCallback

import overlay.OverlayController

import results.ResultCallback

import work.TaskListener

import SuccessTarget

class CallbackAdapter(
	val delegate: Any,
	val callbackId: Int
) : ViewListener, ModelCallback,
	BroadcastActionListener, ContentCommitter,
	OnSuccessListener<Any?>, InitializationListener,
	TenjinDatasource.TenjinCallback,
	TaskListener, IUnityAdsTokenListener,
	nk.b_2, TaskRunner, BaseDivTabbedCardUi.Input,
	FunctionWithThrowable<Any?, Any?>, ActivationBarrierCallback,
	ResultCallback, ContinuationListener, ThenHandler, ListenerEvent {

	override fun a() {
		FullscreenAdActivity.a(delegate as l_2)
	}

	override fun onDismissed() {
		(delegate as OverlayController).close()
	}

	override fun onWaitFinished() {
		e6.a(delegate as e6)
	}

	override fun onUnityAdsTokenReady(token: String) {
		UnityAdsAdapter.e(delegate as BiddingDataCallback, token)
	}

	override fun onEventsLoaded(list: MutableList<String?>?) {
		TenjinSDK.a(delegate as TenjinSDK, list)
	}

	override fun onError(error: Exception, data: Any?, holder: TypedHolder) {
		(delegate as FailureReceiver).onFailure(error, data)
	}

	override fun onInitializationCompleted() {
		YandexAdapter.e(delegate as YandexAdapter)
	}

	override fun onSuccess(id: Any?) {
		// Ids 6, 7 and 12 select their own targets; any other id goes to v2.a with a delegate that
		// must be a SuccessTarget.
		when(callbackId) {
			6 -> {
				(delegate as ResultHandler).invoke(id)
			}
			7 -> {
				g1_2.a(delegate as ValueCallback, id)
			}
			12 -> {
				AndroidPlatform.a(delegate as AndroidPlatform, id as AppSetIdInfo)
			}
			else -> {
				v2.a(delegate as SuccessTarget, id)
			}
		}
	}

	override fun apply(input: Any?): Any? {
		when(callbackId) {
			// Id 15 returns the input unchanged after casting it to Record; every other id needs
			// an i2_2 delegate and a UsageStatsManager or null input.
			15 -> {
				return input as Record
			}
			else -> {
				return G2_2.b(delegate as i2_2, input as UsageStatsManager?)
			}
		}
	}

	override fun then(value: Any?): AbstractResponder {
		return AbstractResponder((delegate as ContinuationStep).then(value))
	}

	override fun getTabs(): List<*> {
		return DivTabsBinder.a(delegate as ArrayList<*>)
	}

	override fun onApplyInsets(
		view: View,
		insets: InsetsHost
	): InsetsHost {
		when(callbackId) {
			// Id 5 sizes the view from the window width minus the side system insets, then pads it
			// by those insets.
			5 -> {
				val activity = delegate as IntegrationPageActivity
				val systemInsets = insets.impl.getInsets(647)
				val displayMetrics = view.context.resources.displayMetrics
				val width = WindowBoundsHelper.currentBounds(activity).width
				val left = systemInsets.left
				val right = systemInsets.right
				// Available width in dp without the side insets
				val widthDp = NumberHelper.roundToInt((width - left - right) / displayMetrics.density)
				val layoutParams = view.layoutParams
				// -1 is MATCH_PARENT. Example with a 1200 px window, no side insets and density
				// 2.0: 600 dp is wide enough, so a full-width view is narrowed to 500 dp, that is
				// 2.0 * 500 + 0.5 rounded down to 1000 px.
				if (layoutParams.width == -1) {
					if (widthDp >= 600) {
						layoutParams.width = (displayMetrics.density * 500.0f + 0.5f).toInt()
						view.layoutParams = layoutParams
					}
				} else if (widthDp < 600) {
					// A fixed-width view in a window under 600 dp goes back to full width; a fixed
					// width at 600 dp or more is kept.
					layoutParams.width = -1
					view.layoutParams = layoutParams
				}
				view.setPadding(left, systemInsets.top, right, systemInsets.bottom)
				// Returns the consumed value rather than the incoming insets once the padding has
				// been applied.
				return InsetsHost.consumed
			}
			10 -> {
				return AndroidWebViewContainer.b(delegate as AndroidWebViewContainer, view, insets)
			}
			else -> {
				// Every id other than 5 and 10 routes to WebView.a.
				return WebView.a(delegate as WebView, view, insets)
			}
		}
	}

	override fun invoke(listener: Any?) {
		when(callbackId) {
			// The listener is always cast to PlayerListener; the id picks which event it receives,
			// and any id other than 27 and 28 sends cues.
			27 -> {
				(listener as PlayerListener).onMediaMetadataChanged(delegate as MetadataInfo)
			}
			28 -> {
				(listener as PlayerListener).onTrackSelectionParametersChanged(delegate as TrackSelectionParams)
			}
			else -> {
				(listener as PlayerListener).onCues(delegate as CueGroupInfo)
			}
		}
	}

	/**
	 * Ranks a codec for the delegate format: 1 only if its mime type equals the format's or the
	 * alternative from CodecSelector and it supports the format, else 0.
	 */
	override fun score(codec: Any?): Int {
		val p = delegate as TrackFormat
		val info = codec as CodecInfo
		if (info.mimeType != p.mimeType && info.mimeType != CodecSelector.alternativeMimeType(p)) return 0
		return if (info.isFormatSupported(p, false)) 1 else 0
	}

	override fun onExposureChanged(event: ExposureEvent) {
		val playback = delegate as VideoAdController
		// Reacts only when the exposure is both viewable and countable; other changes are ignored.
		if (event.isViewable && event.isCountable) { // onImpression
			playback.eventTracker.track(VastEvent.AD_IMPRESSION)
			playback.exposureTracker.stop()
			// Clearing the tracker after stopping it ends exposure tracking for this controller
			// once the impression is recorded.
			playback.exposureTracker = null
		}
	}

	override fun onAction(action: String) {
		(delegate as BaseAdView).handleAction(action)
	}
}
