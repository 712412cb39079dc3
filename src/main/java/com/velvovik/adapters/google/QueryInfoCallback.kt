/*
 * Forwards the result of Google query info generation to a signal request. A failure becomes an
 * SdkError with code 0 and the message. A success stores the query string as the signal and needs
 * the listener to be a SignalRequestContent.
 */
package com.velvovik.adapters.google

import adapi.SdkError
import com.velvovik.internal.content.SignalRequestContent
import com.velvovik.mediation.core.SignalRequest
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback

class QueryInfoCallback(
    val listener: SignalRequest
) : QueryInfoGenerationCallback() {

    override fun onFailure(error: String) {
        listener.onFailure(SdkError(0, error))
    }

    override fun onSuccess(queryInfo: QueryInfo) {
        (listener as SignalRequestContent).setSignal(queryInfo.query)
    }
}
