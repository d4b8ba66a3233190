// The part the AppLovin MAX stand-ins for full-screen ads (MaxInterstitialAd, MaxRewardedAd,
// MaxAppOpenAd) share (an ad service): each loads, shows and closes through StandInAd.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdRevenueListener;

public abstract class FullScreenStandIn {
    private final StandInAd ad;

    FullScreenStandIn(MaxAdFormat format, String adUnitId) {
        ad = new StandInAd(format, adUnitId);
    }

    public String getAdUnitId() { return ad.getAdUnitId(); }
    public void setExtraParameter(String key, String value) { ad.extraParameters.put(key, value); }
    public void setLocalExtraParameter(String key, Object value) { ad.localExtraParameters.put(key, value); }
    public void setListener(MaxAdListener listener) { ad.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { ad.revenueListener = listener; }
    public void setAdReviewListener(MaxAdReviewListener listener) { ad.reviewListener = listener; }
    public void setRequestListener(MaxAdRequestListener listener) { ad.requestListener = listener; }
    public void loadAd() { ad.load(); }
    public boolean isReady() { return ad.ready; }
    public void showAd(String placement) { ad.show(placement); }
    /**
     * The activity is ignored in this stub, unlike the MAX SDK, which shows the ad over it, so
     * this acts just as showAd(placement).
     */
    public void showAd(String placement, Activity activity) { ad.show(placement); }

    public void destroy() {
        ad.listener = null;
        ad.ready = false;
    }
}
