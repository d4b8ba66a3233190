/*
 * Completes an Amazon interstitial bid request by attaching the response or the error to the MAX
 * interstitial under its own key. It then calls loadAd in both cases, so a failed bid never stops
 * the MAX load.
 */
package bidding.amazon

import util.Logger2
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.ads.MaxInterstitialAd

class InterstitialBidCallback(private val interstitialAd: MaxInterstitialAd) : DTBAdCallback {
    override fun onFailure(adError: AdError) {
        Logger2.w("Mediation: Max:", "MaxInterstitial: Amazon: Interstitial bids failed. error - " + adError.message)
        interstitialAd.setLocalExtraParameter("amazon_ad_error", adError)
        interstitialAd.loadAd()
    }

    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
        Logger2.d("Mediation: Max:", "MaxInterstitial: Amazon: Interstitial bids success")
        interstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
        interstitialAd.loadAd()
    }
}
