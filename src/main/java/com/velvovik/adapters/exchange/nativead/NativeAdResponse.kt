/*
 * Turns a native ad JSON payload into loosely typed fields or, through the no-argument
 * constructor, holds shape parts that toAdModel copies into a ShapeModel. Fields are Any? because
 * the constructors store different types in them and each method casts them back, so the
 * constructor used decides which methods can run. The JSON constructor reads the top-level link
 * and trackers, then the assets. mergeFrom fills gaps from a second parsed response and unions
 * their tracker lists.
 */
@file:Suppress("UNCHECKED_CAST")

package com.velvovik.adapters.exchange.nativead

import asset.ImageAsset

import android.support.v4.media.session.b_2

import java.util.ArrayList

import shape.DefaultCorner
import shape.EdgeShape
import shape.FixedSize
import shape.ShapeModel
import shape.SizeValue

import org.json.JSONException
import org.json.JSONObject

class NativeAdResponse {

    var clickUrl: Any? = null
    var fallbackUrl: Any? = null
    var privacyUrl: Any? = null
    var title: Any? = null
    var assetsUrl: Any? = null
    var videoTag: Any? = null
    var dataValues: Any? = null
    var impressionTrackers: Any? = null
    var clickTrackers: Any? = null

    var icon: Any? = null
    var image: Any? = null
    var logo: Any? = null

    @Throws(JSONException::class)
    constructor(json: JSONObject) {
        // Thirteen slots, indexed by the data asset type 0 to 12; a type outside that range is
        // dropped further down.
        dataValues = arrayOfNulls<String>(13)
        impressionTrackers = ArrayList<String>()
        clickTrackers = ArrayList<String>()
        val native = json.optJSONObject("native") ?: json

        privacyUrl = native.opt("privacy")?.toString()
        assetsUrl = native.opt("assetsurl")?.toString()

        // Parsed before the assets so a top-level link takes precedence; asset links are read only
        // while clickUrl is still null.
        parseLink(native)

        val trackers = native.optJSONArray("imptrackers")
        if (trackers != null) {
            val count = trackers.length()
            for (index in 0 until count) {
                val tracker = if (trackers.isNull(index)) null else trackers.getString(index)
                if (tracker != null && !tracker.isBlank()) {
                    (impressionTrackers as ArrayList<String>).add(tracker)
                }
            }
        }

        val eventTrackers = native.optJSONArray("eventtrackers")
        if (eventTrackers != null) {
            val count = eventTrackers.length()
            for (index in 0 until count) {
                val obj = eventTrackers.optJSONObject(index) ?: continue
                // Event tracker URLs join the same impression list; entries that are not objects
                // or have no non-null url are skipped.
                obj.opt("url")?.takeIf { it != JSONObject.NULL }?.toString()?.let {
                    (impressionTrackers as ArrayList<String>).add(it)
                }
            }
        }

        val assets = native.optJSONArray("assets")
        if (assets != null) {
            // Reverse order means the lowest index is written last and wins: with titles "A" at
            // index 0 and "B" at index 2, index 2 is visited first and index 0 last, so title ends
            // as "A".
            for (index in assets.length() - 1 downTo 0) {
                val obj = assets.getJSONObject(index)
                if (clickUrl == null) {
                    parseLink(obj)
                }
                obj.optJSONObject("title")?.opt("text")?.toString()?.let {
                    if (!it.isBlank()) {
                        title = it
                    }
                }

                obj.optJSONObject("img")?.let {
                    val resource = ImageAsset()
                    resource.type = it.optInt("type", 0)
                    resource.url = it.optString("url", "")
                    resource.width = it.optInt("w", 0)
                    resource.height = it.optInt("h", 0)
                    if (!(resource.url as String).isBlank()) {
                        // Type 1 becomes the icon; any other type, including 0 when "type" is
                        // missing, becomes the image. A blank url drops the asset.
                        if (resource.type == 1) {
                            icon = resource
                        } else {
                            image = resource
                        }
                    }
                }

                obj.optJSONObject("data")?.let {
                    val type = it.optInt("type", -1)
                    val value = it.opt("value")?.toString()
                    // Example: {"type":2,"value":"4.5"} stores "4.5" in slot 2; type -1 (missing)
                    // or 13 is ignored.
                    if (type in 0..12 && !value.isNullOrBlank()) {
                        (dataValues as Array<String?>)[type] = value
                    }
                }

                obj.optJSONObject("video")?.let {
                    val tag = it.optString("vasttag")
                    if (!tag.isNullOrBlank()) {
                        videoTag = tag
                    }
                }
            }
        }
    }

    // Default shape: default corners, zero sizes and default edges.
    constructor() {
        clickUrl = DefaultCorner()
        fallbackUrl = DefaultCorner()
        privacyUrl = DefaultCorner()
        title = DefaultCorner()
        assetsUrl = FixedSize(0.0f)
        videoTag = FixedSize(0.0f)
        dataValues = FixedSize(0.0f)
        impressionTrackers = FixedSize(0.0f)
        clickTrackers = EdgeShape(0)
        icon = EdgeShape(0)
        image = EdgeShape(0)
        logo = EdgeShape(0)
    }

    // Leaves every field unset.
    constructor(marker: Int)

    /**
     * Copies the twelve fields in declaration order onto four corners, four sizes and four edges;
     * each field must hold that type or null, as the no-argument constructor leaves them, or the
     * cast throws ClassCastException.
     */
    fun toAdModel(): ShapeModel {
        val model = ShapeModel(0)
        model.firstCorner = clickUrl as b_2?
        model.secondCorner = fallbackUrl as b_2?
        model.thirdCorner = privacyUrl as b_2?
        model.fourthCorner = title as b_2?
        model.firstSize = assetsUrl as SizeValue?
        model.secondSize = videoTag as SizeValue?
        model.thirdSize = dataValues as SizeValue?
        model.fourthSize = impressionTrackers as SizeValue?
        model.firstEdge = clickTrackers as EdgeShape?
        model.secondEdge = icon as EdgeShape?
        model.thirdEdge = image as EdgeShape?
        model.fourthEdge = logo as EdgeShape?
        return model
    }

    /**
     * Needs both responses built from JSON, since dataValues and the tracker lists are cast to
     * their parsed types; scalar fields keep this response's non-null value.
     */
    fun mergeFrom(other: NativeAdResponse) {
        val currentData = dataValues as Array<String?>

        if (clickUrl == null) clickUrl = other.clickUrl
        if (privacyUrl == null) privacyUrl = other.privacyUrl
        if (title == null) title = other.title

        if (icon == null) icon = other.icon
        if (image == null) image = other.image

        if (assetsUrl == null) assetsUrl = other.assetsUrl
        // Per slot, a null or blank value here is replaced by other's value at the same index,
        // which may itself be null.
        for (index in currentData.indices) {
            val currentValue = currentData[index]
            if (currentValue == null || currentValue.isBlank()) {
                currentData[index] = (other.dataValues as Array<String?>)[index]
            }
        }

        val currentImpressions = impressionTrackers as ArrayList<String>
        // Other's trackers come first and distinct keeps the first occurrence, so ["a","b"] from
        // other plus ["b","c"] here gives ["a","b","c"].
        impressionTrackers = ((other.impressionTrackers as ArrayList<String>) + currentImpressions)
            .distinct().toMutableList()

        val currentClicks = clickTrackers as ArrayList<String>
        clickTrackers = ((other.clickTrackers as ArrayList<String>) + currentClicks)
            .distinct().toMutableList()
    }

    /**
     * Overwrites clickUrl and fallbackUrl, to null if a key is missing, but appends click
     * trackers, so repeated calls accumulate them.
     */
    @Throws(JSONException::class)
    fun parseLink(json: JSONObject) {
        json.optJSONObject("link")?.let { link ->
            clickUrl = link.opt("url")?.toString()
            fallbackUrl = link.opt("fallback")?.toString()

            link.optJSONArray("clicktrackers")?.let { tracker ->
                val count = tracker.length()
                for (index in 0 until count) {
                    val url = if (tracker.isNull(index)) null else tracker.getString(index)
                    if (url != null && !url.isBlank()) {
                        (clickTrackers as ArrayList<String>).add(url)
                    }
                }
            }
        }
    }

}
