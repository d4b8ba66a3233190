// Stand-in for the AppLovin MAX SDK's error (an ad service).
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    MaxAdWaterfallInfo getWaterfall();
}
