// Stand-in for the AppLovin MAX SDK's banner view (an ad service): a plain grey strip that loads
// through StandInAd and pays its revenue on each load.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final StandInAd ad;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        ad = new StandInAd(MaxAdFormat.BANNER, adUnitId);
        setBackgroundColor(Color.LTGRAY);
    }

    public String getAdUnitId() { return ad.getAdUnitId(); }
    public void setPlacement(String placement) { ad.setPlacement(placement); }
    public void setExtraParameter(String key, String value) { ad.extraParameters.put(key, value); }
    public void setLocalExtraParameter(String key, Object value) { ad.localExtraParameters.put(key, value); }
    public void setListener(MaxAdViewAdListener listener) { ad.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { ad.revenueListener = listener; }
    public void setAdReviewListener(MaxAdReviewListener listener) { ad.reviewListener = listener; }
    public void setRequestListener(MaxAdRequestListener listener) { ad.requestListener = listener; }
    /**
     * The flag is only stored and nothing here reloads; the real SDK reloads banners on a timer
     * while auto-refresh is on.
     */
    public void startAutoRefresh() { autoRefresh = true; }
    public void stopAutoRefresh() { autoRefresh = false; }

    public void loadAd() {
        ad.load();
        // Revenue is posted on every load, even one that fails for an empty ad unit id, where the
        // real SDK reports revenue only for a banner it has shown.
        ad.payRevenue();
    }

    public void destroy() {
        ad.listener = null;
        ad.revenueListener = null;
    }
}
