/*
 * Decides at construction which Amazon ad formats this user may get, and runs the one-time Amazon
 * setup. For each format, it reads a platform-specific runtime string of underscore-separated
 * variant numbers and checks the user against that list. It also requires the format's slot ids to
 * be configured before raising the flag. Flags only ever move from false to true, so calling the
 * evaluation again can enable a format but never disable one.
 */
package bidding.amazon

import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.GameSpecificConfig
import util.Logger2
import app.util2.UserEligibility

class AmazonFeatureFlags {

    private var initialized = false

    private var bannerEnabled = false
    private var interstitialEnabled = false
    private var rewardedVideoEnabled = false

    /**
     * This block must stay below the three flag fields. Kotlin runs property initializers and init
     * blocks in declaration order, so fields declared later would reset the results to false.
     */
    init {
        evaluateAllFeatures()
    }

    val isBannerEligible: Boolean get() = bannerEnabled
    val isInterstitialEligible: Boolean get() = interstitialEnabled
    val isRewardedVideoEligible: Boolean get() = rewardedVideoEnabled

    // The runtime value lists the eligible variants, separated by underscores
    fun evaluateBannerFeature() {
        // For example, a runtime of "2_5" becomes the list [2, 5]. Every part must be an integer,
        // because toInt throws on anything else.
        var bannerRuntime = AdmonMediation.instance.admonConfig.getRuntime(if (AdmonAdUtils.isAndroid()) "aapsev_bn" else "aapsev_bn_ios")

        if (!AdmonAdUtils.isValidString(bannerRuntime)) return

        val runtimeData = bannerRuntime.split("_")
        val bannerTargetVariants = runtimeData.map { it.toInt() }

        Logger2.d("Feature:", "Amazon: Banner: Runtime: $bannerTargetVariants")

        // Each format passes a different fixed first argument with its list. A user who is not
        // eligible leaves the flag false.
        if (!UserEligibility.isUserVariantEligible(2, bannerTargetVariants)) return

        // Both the phone and tablet slot ids are required, because the banner request picks one of
        // them by device type.
        if (!AdmonAdUtils.isValidString(GameSpecificConfig.maxApsBannerPhoneSlotId()) || !AdmonAdUtils.isValidString(GameSpecificConfig.maxApsBannerTabletSlotId())) return

        Logger2.d("Feature:", "Amazon: Banner: Feature Enabled")

        bannerEnabled = true
    }

    fun evaluateInterstitialFeature() {
        val interstitialRuntime = AdmonMediation.instance.admonConfig.getRuntime(if (AdmonAdUtils.isAndroid()) "aapsev_it" else "aapsev_it_ios")

        if (!AdmonAdUtils.isValidString(interstitialRuntime)) return

        val runtimeData = interstitialRuntime.split("_")
        val interstitialTargetVariants = runtimeData.map { it.toInt() }

        Logger2.d("Feature:", "Amazon: Interstitial: Runtime: $interstitialTargetVariants")

        if (!UserEligibility.isUserVariantEligible(1, interstitialTargetVariants)) return

        if (AdmonAdUtils.isValidString(GameSpecificConfig.maxApsVideoInterstitialSlotId())) {
            Logger2.d("Feature:", "Amazon: Interstitial: Feature Enabled")

            interstitialEnabled = true
        }
    }

    fun evaluateRewardedVideoFeature() {
        val rewardedVideoRuntime = AdmonMediation.instance.admonConfig.getRuntime(if (AdmonAdUtils.isAndroid()) "aapsev_rv" else "aapsev_rv_ios")

        if (!AdmonAdUtils.isValidString(rewardedVideoRuntime)) return

        val runtimeData = rewardedVideoRuntime.split("_")
        val rewardedVideoTargetVariants = runtimeData.map { it.toInt() }

        Logger2.d("Feature:", "Amazon: Video: Runtime: $rewardedVideoTargetVariants")

        if (!UserEligibility.isUserVariantEligible(3, rewardedVideoTargetVariants)) return

        if (AdmonAdUtils.isValidString(GameSpecificConfig.maxApsRewardedVideoSlotId())) {
            Logger2.d("Feature:", "Amazon: Video: Feature Enabled")

            rewardedVideoEnabled = true
        }
    }

    fun evaluateAllFeatures() {
        evaluateBannerFeature()
        evaluateInterstitialFeature()
        evaluateRewardedVideoFeature()
    }

    fun initialize() {
        // The flag is set only after setup has gone through, so a missing app id lets a later call
        // try again.
        if (initialized) return

        val appId = GameSpecificConfig.maxApsAppId()
        if (!AdmonAdUtils.isValidString(appId)) return

        // The mediation controller and its MAX controller must already exist; if either is null,
        // this throws.
        val platform = AdmonMediation.instance.mediation.mediationController!!.maxController!!.maxPlatform
        platform.initializeAmazon(appId)

        initialized = true
    }

}
