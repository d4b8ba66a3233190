// Stand-in for the AppLovin MAX SDK's listener (an ad service).
package com.applovin.mediation;

public interface MaxAdRequestListener {
    void onAdRequestStarted(String adUnitId);
}
