/*
 * Requests Amazon bids ahead of MAX ad loads and sets up the Amazon SDK for MAX mediation. Each
 * request passes a callback that wraps the MAX ad object. That callback attaches the bid result
 * and then calls loadAd, so the MAX load waits for Amazon's answer. Interstitial and rewarded bids
 * are requested once per ad-unit record, tracked by its apsBidsSet flag. Banner bids are requested
 * on every call.
 */
package bidding.amazon

import ads.adunit.AdLoadRecord
import ads.interstitial.MaxAdUnit
import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.util2.DeviceInfo
import app.util2.GameSpecificConfig
import util.Logger2
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd

object AmazonBids {

    fun initializeAmazon(appId: String) {
        // A current activity must already be held by ActivityHolder, or this throws before any
        // registration happens.
        val context = ActivityHolder.instance.activity!!
        AdRegistration.getInstance(appId, context)
        AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        if (AdmonMediation.instance.admonConfig.testMode()) {
            AdRegistration.enableTesting(true)
            AdRegistration.enableLogging(true)
        }
    }

    fun getAmazonBannerBids(maxAdView: MaxAdView) {
        Logger2.d("Mediation: Max:", "MaxBanners: Amazon: Requesting banner bids")
        var width = 320; var height = 50
        var slotId = GameSpecificConfig.maxApsBannerPhoneSlotId()
        // Tablets request a 728x90 size in the tablet slot, while phones keep the 320x50 phone
        // slot set above.
        if (DeviceInfo.isTablet()) {
            width = 728
            height = 90
            slotId = GameSpecificConfig.maxApsBannerTabletSlotId()
        }

        val request = DTBAdRequest()
        request.setSizes(DTBAdSize(width, height, slotId))
        // If loadAd throws, the error is only logged and no callback runs, so the banner is not
        // loaded on this call.
        try {
            request.loadAd(BannerBidCallback(maxAdView))
        } catch (e: Exception) {
            Logger2.e("Mediation: Max:", "MaxBanners: Error in getting amazon banner bids", e)
        }
    }

    fun getAmazonInterstitialBids(maxVideoInterstitialAd: MaxInterstitialAd, adUnit: MaxAdUnit) {
        if (!adUnit.apsBidsSet) { // Bids are not set
            Logger2.d("Mediation: Max:", "MaxInterstitial: Amazon: Requesting interstitial bids")
            val request = DTBAdRequest()
            request.setSizes(DTBAdSize.DTBVideo(320, 480, GameSpecificConfig.maxApsVideoInterstitialSlotId()))
            try {
                request.loadAd(InterstitialBidCallback(maxVideoInterstitialAd))
                // This flag is set as soon as loadAd returns, before the bid answers. If loadAd
                // throws, the flag stays false, so the next call asks Amazon again, and the MAX
                // interstitial is not loaded this time.
                adUnit.apsBidsSet = true
            } catch (e: Exception) {
                Logger2.e("Mediation: Max:", "MaxInterstitial: Error in getting amazon interstitial bids")
            }
        } else {
            // Once bids have been requested, later calls skip Amazon and load the MAX interstitial
            // directly.
            maxVideoInterstitialAd.loadAd()
        }
    }

    fun getAmazonRewardedVideoBids(maxRewardedAd: MaxRewardedAd, adUnit: AdLoadRecord) {
        if (!adUnit.apsBidsSet) { // Bids are not set
            Logger2.d("Mediation: Max:", "MaxRewardedVideos: Amazon: Requesting rewarded videos bids")
            val request = DTBAdRequest()
            request.setSizes(DTBAdSize.DTBVideo(320, 480, GameSpecificConfig.maxApsRewardedVideoSlotId()))
            try {
                request.loadAd(RewardedBidCallback(maxRewardedAd))
                // The rewarded path follows the same once-per-record rule as the interstitial
                // path, but the flag is kept on an AdLoadRecord instead of a MaxAdUnit.
                adUnit.apsBidsSet = true
            } catch (e: Exception) {
                Logger2.e("Mediation: Max:", "MaxRewardedVideos: Amazon: Error in getting amazon rewarded video bids")
            }
        } else {
            maxRewardedAd.loadAd()
        }
    }
}
