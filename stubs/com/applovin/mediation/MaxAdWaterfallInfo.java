// Stand-in for the AppLovin MAX SDK's waterfall info (an ad service).
package com.applovin.mediation;

public interface MaxAdWaterfallInfo {
    String getName();
}
