// Stand-in for the AppLovin MAX SDK's ad loading and showing (an ad service). Every load fills
// (unless the ad unit id is empty), every show displays, pays its revenue and closes: a rewarded
// video after it has played for REWARDED_PLAY_MS of real time, rewarding at its end, any other ad
// at once. Each callback comes on the main thread, as the SDK's do.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

class StandInAd implements MaxAd {
    /** Revenue of one impression in dollars (a 1 dollar CPM). */
    static final double REVENUE = 0.001;
    /** How long a rewarded video plays before it ends. */
    static final long REWARDED_PLAY_MS = 6000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MaxAdFormat format;
    private final String adUnitId;
    private String placement;
    final Map<String, String> extraParameters = new HashMap<>();
    final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    MaxAdReviewListener reviewListener;
    MaxAdRequestListener requestListener;
    boolean ready;

    StandInAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    void setPlacement(String placement) {
        this.placement = placement;
    }

    void load() {
        handler.post(() -> {
            if (requestListener != null) requestListener.onAdRequestStarted(adUnitId);
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error("No fill"));
                return;
            }
            ready = true;
            if (listener != null) listener.onAdLoaded(this);
            if (reviewListener != null) reviewListener.onCreativeIdGenerated("creative-" + adUnitId, this);
        });
    }

    /** A banner pays when it is shown after its load; a full-screen ad when it is displayed. */
    void payRevenue() {
        handler.post(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(this);
        });
    }

    void show(String placement) {
        if (placement != null) this.placement = placement;
        handler.post(() -> {
            if (!ready) {
                if (listener != null) listener.onAdDisplayFailed(this, error("Ad not ready"));
                return;
            }
            ready = false;
            if (listener == null) return;
            listener.onAdDisplayed(this);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(this);
            if (format != MaxAdFormat.REWARDED || !(listener instanceof MaxRewardedAdListener)) {
                listener.onAdHidden(this);
                return;
            }
            MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
            new Thread(() -> {
                try {
                    Thread.sleep(REWARDED_PLAY_MS);
                } catch (InterruptedException e) {
                    return;
                }
                handler.post(() -> {
                    rewarded.onUserRewarded(this, new MaxReward() {
                        public int getAmount() { return 1; }
                        public String getLabel() { return "coins"; }
                    });
                    rewarded.onAdHidden(this);
                });
            }).start();
        });
    }

    private MaxError error(String message) {
        return new MaxError() {
            public int getCode() { return -5001; }
            public String getMessage() { return message; }
            public MaxAdWaterfallInfo getWaterfall() { return StandInAd.this.getWaterfall(); }
        };
    }

    public MaxAdFormat getFormat() { return format; }
    public String getAdUnitId() { return adUnitId; }
    public String getNetworkName() { return "AppLovin"; }
    public String getNetworkPlacement() { return adUnitId; }
    public String getPlacement() { return placement; }
    public MaxAdWaterfallInfo getWaterfall() { return () -> "Default Waterfall"; }
    public String getAdValue(String key) { return extraParameters.get(key); }
    public String getAdReviewCreativeId() { return "creative-" + adUnitId; }
    public double getRevenue() { return REVENUE; }
}
