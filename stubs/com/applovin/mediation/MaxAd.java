// Stand-in for the AppLovin MAX SDK's ad (an ad service).
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    MaxAdWaterfallInfo getWaterfall();

    String getAdValue(String key);

    String getAdReviewCreativeId();

    double getRevenue();
}
