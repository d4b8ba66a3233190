package core

import admon.mediation.AdmonMediation
import app.util2.Logger2

/**
 * With it on, the session keeps one rewarded video unit: VIDEO_2 and RV_BACKFILL are not created.
 */
class ReducedRewardedVideo {
    var isFeatureEnabled = false
        private set

    fun initialize() {
        isFeatureEnabled = AdmonMediation.instance.admonConfig.featureReducedRewardedVideoEnabled()
        Logger2.d("Feature:", "ReducedRewardedVideo: initialize: enabled - $isFeatureEnabled")
    }
}
