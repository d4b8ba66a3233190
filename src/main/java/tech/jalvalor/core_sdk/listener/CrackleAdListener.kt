/*
 * Callback contract for a full-screen ad: load result with eCpm or AdsError, a show failure,
 * display, dismissal and clicks.
 */
package tech.jalvalor.core_sdk.listener

import androidx.annotation.Keep

import tech.jalvalor.core_sdk.AdsError

@Keep
interface CrackleAdListener {
    fun onAdLoaded(eCpm: Double)
    fun onAdFailedToLoad(adsError: AdsError)
    fun onAdFailedToShow(adsError: AdsError)
    fun onAdDisplayed()
    fun onAdDismissed()
    fun onAdClicked()
}
