package com.evtavio.sdk.data.callbacks

/**
 * Open base holding the ad unit and id shared by EvtavioAdData and EvtavioAdEcpm.
 */
open class EvtavioAd(
    val adUnit: String,
    val id: String
)
