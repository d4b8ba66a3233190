package soundtracking

import admon.mediation.AdmonMediation
import app.util2.DeviceMemory
import app.util2.Logger2

/**
 * Tracks the device volume when an ad starts and ends, so ads heard and ads shown muted can be
 * told apart.
 */
class SoundTrackingFeature {
    private var enabled = false

    fun initialize() {
        Logger2.d("Feature:", "SoundTracking: initialize")
        enabled = true
    }

    fun sendTracking(adType: String, event: String) {
        if (!enabled) return
        val mediation = AdmonMediation.instance.mediation
        mediation.trackAd(adType, "sound_$event", AdmonMediation.instance.applicationData.screen,
            DeviceMemory.deviceVolumePercentage.toString(), "", "")
    }
}
