/*
 * A suspending ad request for one ad unit, in test or cached mode, with an optional moment. It
 * returns a result code and an ad list that may be null.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context
import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment

internal interface IAdRequestManager {
    suspend fun requestAd(
        context: Context,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment?
    ): Pair<AdRequestResult, List<InternalAudioAd>?>
}
