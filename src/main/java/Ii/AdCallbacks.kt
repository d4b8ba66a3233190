package Ii

import Ki.ErrorLogger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd

/** A cache miss of a full-screen ad: fetches the ad through the waterfall under the same request id. */
class AdLoadedCallback(private val ad: Any) : (String) -> Unit {
    override fun invoke(adRequestId: String) {
        when (ad) {
            is CrackleInterstitialAd -> ad.reloadAdRequest(adRequestId)
            is CrackleAppOpenAd -> ad.loadMediatedAd(adRequestId)
            is CrackleRewardedAd -> ad.loadAdWithId(adRequestId)
            is CrackleRewardedInterstitialAd -> ad.loadAdWithId(adRequestId)
        }
    }
}

/** A load that ended without an ad: reported to the back end under the ad's kind. */
class AdFailedCallback(private val ad: Any) : (AdsError) -> Unit {
    override fun invoke(error: AdsError) = ErrorLogger.log("${error.code} ${error.message}", "LOAD_${ad.javaClass.simpleName}")
}

/** A show that failed: reported to the back end under the ad's kind. */
class AdShownCallback(private val ad: Any) : (AdsError) -> Unit {
    override fun invoke(error: AdsError) = ErrorLogger.log("${error.code} ${error.message}", "SHOW_${ad.javaClass.simpleName}")
}
