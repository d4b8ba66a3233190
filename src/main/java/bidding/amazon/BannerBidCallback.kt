/*
 * Receives the Amazon banner bid result and stores either the response or the error on the MAX
 * banner view as a local extra parameter. It then loads the banner, so MAX loads on both success
 * and failure.
 */
package bidding.amazon

import util.Logger2
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.ads.MaxAdView

class BannerBidCallback(private val adView: MaxAdView) : DTBAdCallback {
    override fun onFailure(adError: AdError) {
        Logger2.w("Mediation: Max:", "MaxBanners: Amazon: Banner bids failed. error - " + adError.message)
        adView.setLocalExtraParameter("amazon_ad_error", adError)
        adView.loadAd()
    }

    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
        Logger2.d("Mediation: Max:", "MaxBanners: Amazon: Banner bids success")
        adView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
        adView.loadAd()
    }
}
