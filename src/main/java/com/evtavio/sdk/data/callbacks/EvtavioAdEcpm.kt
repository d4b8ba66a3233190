/*
 * Ad identity from EvtavioAd extended with an eCPM value and currency.
 */
package com.evtavio.sdk.data.callbacks

class EvtavioAdEcpm(
    adUnit: String,
    id: String,
    val ecpm: Float,
    val currency: String
): EvtavioAd(adUnit, id)
