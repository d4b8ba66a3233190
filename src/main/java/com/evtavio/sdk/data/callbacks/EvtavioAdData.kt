package com.evtavio.sdk.data.callbacks

import com.evtavio.sdk.data.models.EvtavioBannerData

/**
 * adCompanionBanner may be null. adUnit and id pass straight to EvtavioAd.
 */
class EvtavioAdData(
    adUnit: String,
    id: String,
    val adCompanionBanner: EvtavioBannerData?,
): EvtavioAd(adUnit, id)
