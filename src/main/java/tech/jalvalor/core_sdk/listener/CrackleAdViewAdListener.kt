/*
 * Callback contract for a view ad: load success with eCpm, load failure, and clicks.
 */
package tech.jalvalor.core_sdk.listener

import androidx.annotation.Keep

import tech.jalvalor.core_sdk.AdsError

@Keep
interface CrackleAdViewAdListener {
    fun onAdLoaded(eCpm: Double)
    fun onAdFailedToLoad(adsError: AdsError)
    fun onAdClicked()
}
