/*
 * Copies a native ad's content into Google's NativeAdMapper fields when the mapper is constructed.
 * Null fields are skipped. The icon is set when either a drawable or a URI exists. Click handling
 * and impression recording are overridden, so the Google layer will not record them itself.
 */
package com.velvovik.adapters.google.wrapper

import android.app.Application
import com.velvovik.mediation.MediationNativeAdContent
import com.google.android.gms.ads.mediation.NativeAdMapper

internal class NativeAdContentMapper(context: Application, bridge: MediationAdBridge) :
    NativeAdMapper() {

    init {
        // Throws ClassCastException when the bridged ad is not MediationNativeAdContent.
        val content = bridge.ad as MediationNativeAdContent
        content.headline?.let(this::setHeadline)
        content.advertiser?.let(this::setAdvertiser)
        content.body?.let(this::setBody)
        content.callToAction?.let(this::setCallToAction)
        content.price?.let(this::setPrice)
        // The star rating is widened to Double because the mapper setter takes a Double.
        content.starRating?.let { setStarRating(it.toDouble()) }
        content.store?.let(this::setStore)
        if (content.iconUri != null || content.icon != null) {
            setIcon(NativeAdImage(content.icon, content.iconUri))
        }

        // Clicks and impressions are reported manually
        setOverrideClickHandling(true)
        setOverrideImpressionRecording(true)

        setMediaContentAspectRatio(content.mediaContentAspectRatio)
        setHasVideoContent(content.hasVideoContent)
        // No media view is set when the content cannot create one.
        content.createMediaContentView(context)?.let(this::setMediaView)
    }
}
