/*
 * Completes an Amazon rewarded-video bid request by attaching the bid response or the error to the
 * MAX rewarded ad, then loading it. The MAX load goes ahead whether or not Amazon returned a bid.
 */
package bidding.amazon

import util.Logger2
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.ads.MaxRewardedAd

class RewardedBidCallback(private val rewardedAd: MaxRewardedAd) : DTBAdCallback {
    override fun onFailure(adError: AdError) {
        Logger2.w("Mediation: Max:", "MaxRewardedVideos: Amazon: Rewarded Video bids failed. error - " + adError.message)
        rewardedAd.setLocalExtraParameter("amazon_ad_error", adError)
        rewardedAd.loadAd()
    }

    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Amazon: Rewarded Video bids success")
        rewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
        rewardedAd.loadAd()
    }
}
