/* Stand-in for AppLovin MAX's adapter API (not served as a jar): the types a mediation adapter implements and calls. */
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxAppOpenAdapterListener {
    void onAppOpenAdLoaded();
    void onAppOpenAdLoadFailed(MaxAdapterError error);
    void onAppOpenAdDisplayed();
    void onAppOpenAdDisplayFailed(MaxAdapterError error);
    void onAppOpenAdClicked();
    void onAppOpenAdHidden();
}
