/*
 * Callbacks the RTB SDK reports through: init results, banner view events, and full-screen ads.
 * Each full-screen listener extends the shared show listener with its own load results. The
 * interstitial and rewarded listeners receive the winning bid's data on load, while the direct
 * interstitial listener receives none. Of these listeners, only the rewarded one is told of a
 * reward.
 */
package tech.jalvalor.cracklertbsdk.listeners

import androidx.annotation.Keep
import tech.jalvalor.cracklertbsdk.data.AdDataInterstitial
import tech.jalvalor.cracklertbsdk.data.AdDataRewarded
import tech.jalvalor.cracklertbsdk.error.AdError

@Keep
interface CrackleRtbSdkInitListener {
    fun onInitSuccess()
    fun onInitFailed(error: AdError)
}

@Keep
interface CrackleRtbBannerViewListener {
    fun onAdLoaded()
    fun onAdLoadFailed(error: AdError)
    fun onAdClicked()
}

/** What the VAST player screen reports of a full-screen ad. */
@Keep
interface CrackleRtbShowListener {
    fun onAdDisplayed()
    fun onAdFailedToDisplay()
    fun onAdClicked()
    fun onAdClosed()
}

@Keep
interface CrackleRtbInterstitialAdListener : CrackleRtbShowListener {
    fun onAdLoadSucceeded(adData: AdDataInterstitial)
    fun onAdLoadFailed(error: AdError)
}

@Keep
interface CrackleRtbRewardedAdListener : CrackleRtbShowListener {
    fun onAdLoadSucceeded(adData: AdDataRewarded)
    fun onAdLoadFailed(error: AdError)
    fun onUserRewarded()
}

@Keep
interface CrackleRtbInterstitialDirectAdListener : CrackleRtbShowListener {
    fun onAdLoadSucceeded()
    fun onAdLoadFailed(error: AdError)
}
