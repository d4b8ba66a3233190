/*
 * Bundles a banner and unmute prompt with countdown and report settings, which it passes to
 * AdConfiguration.
 */
package com.evtavio.sdk.data.models

class RewardedBannerAdConfiguration(
    banner: BannerConfiguration,
    var unmutePrompt: UnmutePromptConfiguration,
    countdownConfiguration: CountdownConfiguration,
    reportAdConfiguration: ReportAdConfiguration
) : AdConfiguration(countdownConfiguration, reportAdConfiguration) {
    /**
     * Keeps the banner constructor argument as a reassignable property.
     */
    var bannerConfiguration: BannerConfiguration = banner
}
