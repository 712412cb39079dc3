/*
 * Fills in an AdInstance's reporting fields (source, unit, creative, price, precision and extras)
 * from a Google ResponseInfo, and reconciles that response with the BridgeLoadState held by the
 * bridge callback. With no load state, only the request and the response id are recorded.
 * Otherwise the state is detached from the callback, the serving source is resolved from the
 * mediation adapter class name, and the state's lock is used to take either the applied
 * MediationAdBridge or the still-pending ad. An applied bridge gives its own fields and is
 * returned. A pending ad is told of its loss or destroyed, and the instance gets a price estimated
 * below the floor.
 */
package com.velvovik.adapters.google.core

import android.os.Bundle
import android.util.Log
import com.velvovik.adapters.google.wrapper.MediationAdBridge
import com.velvovik.internal.content.ResponseExtras
import com.velvovik.internal.mediation.AdNetwork
import com.velvovik.internal.services.SdkServices
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.AdInstance
import com.velvovik.mediation.core.CoreAdBase
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.ResponseInfo
import kotlin.math.max

abstract class BridgeAdHelper {

    companion object {

        /**
         * Generic failure that BridgeLoadState and CASBridge pass to onFailure whenever a load is
         * refused or skipped.
         */
        @JvmField
        val internalError = AdError(0, "Internal", "com.velvovik")

        @JvmField
        var timeoutMs = 1000

        @JvmStatic
        fun toAdapterName(name: String): String {
            // Keeps the simple class name and strips the suffixes in this order, so
            // "a.b.FooMediationAdapter" becomes "FooMediation" and then "Foo", while
            // "a.b.FooAdapterMediation" only becomes "FooAdapter".
            return name.substringAfterLast('.').removeSuffix("Adapter").removeSuffix("Mediation")
        }

        @JvmStatic
        fun applyResponseInfo(
            ad: AdInstance,
            callback: BridgeCallback,
            info: ResponseInfo,
            request: AdRequestInfo
        ): MediationAdBridge? {
            val state = callback.getLoadState()
            // No bridge load is tied to this callback, so the fields come from the Google response
            // and the request alone: a unit id starting with '/' gets source 30, any other gets 0,
            // and precision is 2 without a winning bid and 1 with one.
            if (state == null) {
                ad.creativeId = info.responseId
                ad.sourceId = if (request.unitId.startsWith('/')) 30 else 0
                ad.unitId = request.unitId
                ad.revenuePrecision = if (request.winningBid() == null) 2 else 1
                return null
            }
            callback.setLoadState(null)
            // Maps the adapter class to a source id: a null name gives 0, CASBridge itself gives
            // 33, and any other name is reduced by toAdapterName and looked up in AdNetwork. A
            // name that is not found gives 32 and logs an error, and any exception also gives 32.
            ad.sourceId = try {
                when (val name = info.mediationAdapterClassName) {
                    null -> 0
                    CASBridge::class.java.name -> 33
                    else -> {
                        val similarityName = toAdapterName(name)
                        // This one adapter name is mapped straight to 11 without the AdNetwork
                        // lookup.
                        if (similarityName == "Fyber") {
                            11
                        } else {
                            val source = AdNetwork.findByName(similarityName)?.id ?: 32
                            if (source == 32) {
                                Log.e("", "Loaded ad with no match name: $name")
                            }
                            source
                        }
                    }
                }
            } catch (e: Throwable) {
                32
            }
            // Captured before the applied-ad branch can overwrite ad.sourceId, so the loss notice
            // reports the source that Google chose.
            val sourceId = ad.sourceId

            // The lock guards appliedAd and ad, which BridgeLoadState.onAdLoaded and
            // CASBridge.loadAd also touch; every branch unlocks before logging or calling into the
            // ad.
            val lock = state.lock
            lock.lock()
            val coreAd = state.appliedAd
            if (coreAd != null) {
                lock.unlock()
                if (SdkServices.isDebugMode()) {
                    Log.i("", "(D) Core adapter applied ad to GAD")
                }
            } else {
                val unassignedAd = state.ad
                if (unassignedAd == null) {
                    lock.unlock()
                    if (SdkServices.isDebugMode()) {
                        Log.d("", "(D) Core adapter no fill")
                    }
                } else {
                    // Clearing state.ad under the lock takes ownership of the pending ad, so a
                    // later CASBridge.loadAd cannot replay it through onAdLoaded.
                    state.appliedAd = null
                    val isBid = unassignedAd is CoreAdBase
                    state.ad = null
                    lock.unlock()

                    // Bid ads are told they lost, with reason 102, the winning source id and the
                    // floor (0.0 when there is none); other ads are destroyed. Failures are only
                    // logged.
                    if (isBid) {
                        try {
                            (unassignedAd as CoreAdBase).notifyLoss(102, sourceId, state.floor ?: 0.0)
                        } catch (e: Throwable) {
                            Log.println(
                                Log.ERROR, "",
                                state.logTag + ": Notice loss" + ": " + Log.getStackTraceString(e)
                            )
                        }
                    } else {
                        try {
                            unassignedAd.destroy()
                        } catch (e: Throwable) {
                            Log.w("", "Destroy ad failed", e)
                        }
                    }
                    if (SdkServices.isDebugMode()) {
                        Log.d("", "(D) Core adapter loss in GAD")
                    }
                }
            }

            // The bridge's underlying ad supplies every field; its source name is copied only when
            // its source id is 32.
            if (coreAd != null) {
                val sdkAd = coreAd.underlying
                ad.sourceId = sdkAd.sourceId
                if (ad.sourceId == 32) {
                    ad.sourceName = sdkAd.sourceName
                }
                ad.costPerMille = sdkAd.costPerMille
                ad.revenuePrecision = sdkAd.revenuePrecision
                ad.unitId = sdkAd.unitId
                ad.creativeId = sdkAd.creativeId
                ad.extras = sdkAd.extras
                if (SdkServices.isDebugMode()) {
                    // Debug check only: the "label" credential is the same value CASBridge parses
                    // as the floor.
                    val floor = info.loadedAdapterResponseInfo?.credentials
                        ?.getString("label")
                        ?.toDoubleOrNull()
                    if (floor != null && ad.costPerMille < floor) {
                        Log.e("", "Invalid Mediation logic. Ad loaded price ${ad.costPerMille} bellow the floor $floor")
                    }
                }
                return coreAd
            }

            // Estimated price: a floor of 2.0 gives 1.5, a floor of 0.3 gives max(-0.2, 0.01) =
            // 0.01, and no floor gives 0.0.
            ad.costPerMille = state.floor?.let { max(it - 0.5, 0.01) } ?: 0.0
            ad.revenuePrecision = 3
            // When sourceId is 0, the request's own unit id and the Google response id are used
            // instead of adapter credentials.
            val noMediationSource = ad.sourceId == 0
            if (noMediationSource) {
                ad.unitId = request.unitId
                ad.creativeId = info.responseId
            } else {
                // Credentials key holding the unit id of each mediated source
                ad.unitId = info.loadedAdapterResponseInfo?.let { response ->
                    val credentials: Bundle = response.credentials
                    // Each source id reads its unit id from its own credential key. An unlisted
                    // source, a missing key or missing loaded adapter info all end up as the
                    // string "null".
                    when (ad.sourceId) {
                        1 -> credentials.getString("placementID")
                        14 -> credentials.getString("instanceId")
                        3 -> credentials.getString("adLocation")
                        4 -> credentials.getString("zoneId")
                        5 -> credentials.getString("zone_id")
                        23 -> credentials.getString("ad_unit_id")
                        24 -> credentials.getString("placementid")
                        9 -> credentials.getString("placement_id") ?: credentials.getString("pubid")
                        10 -> credentials.getString("placementid")
                        11 -> credentials.getString("spotId")
                        else -> null
                    }
                } ?: "null"
            }
            // Extras already set are kept; new ones carry the request's load status when there is
            // no mediation source, and "Lost" otherwise.
            if (ad.extras == null) {
                ad.extras = ResponseExtras(
                    null,
                    if (noMediationSource) request.loadStatus() else "Lost",
                    "",
                    AdNetwork.findById(ad.sourceId)
                )
            }
            return null
        }
    }

}
