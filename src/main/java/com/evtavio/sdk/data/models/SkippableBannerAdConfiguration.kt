/*
 * Bundles a banner with skip, mute and unmute views, and passes its countdown and report settings
 * to AdConfiguration.
 */
package com.evtavio.sdk.data.models

import android.view.View

class SkippableBannerAdConfiguration(
    banner: BannerConfiguration,
    countdownConfiguration: CountdownConfiguration,
    reportAdConfiguration: ReportAdConfiguration,
    var skipButton: View,
    var muteButton: View,
    var unmuteButton: View
) : AdConfiguration(countdownConfiguration, reportAdConfiguration) {
    /**
     * Keeps the banner constructor argument as a reassignable property.
     */
    var bannerConfiguration: BannerConfiguration = banner
}
