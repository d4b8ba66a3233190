// Stand-in for the AppLovin MAX SDK's reward (an ad service).
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();

    String getLabel();
}
