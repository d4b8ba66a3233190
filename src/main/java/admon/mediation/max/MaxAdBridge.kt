package admon.mediation.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRequestListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdReviewListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.GameSpecificConfig

/**
 * One object serves as every MAX listener type. Each callback dereferences mediationController and
 * maxController with !!, so a callback arriving while either is null throws.
 */
internal object MaxAdBridge : MaxAdViewAdListener,
    MaxAdListener, MaxRewardedAdListener,
    MaxAdRevenueListener, MaxAdReviewListener, MaxAdRequestListener {

    /**
     * Read once, when this object is first accessed.
     */
    private val maxAppKey: String = GameSpecificConfig.maxAppKey()

    /**
     * The MAX SDK is initialized.
     */
    fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        with(AdmonMediation.instance) {
            mediation.mediationController!!.maxController!!.onInitialized()
        }
    }

    /**
     * The network placement falls back to an empty string, and the waterfall name stays nullable.
     */
    private fun toAdInfo(ad: MaxAd) : MaxAdInfo {
        return MaxAdInfo(ad.format.label,
            ad.adUnitId,
            ad.networkName,
            ad.networkPlacement.orEmpty(),
            if(!ad.placement.isNullOrEmpty()) {
                ad.placement
            } else {
                AdmonMediation.instance.mediation.getAdUnitForAdUnitId(ad.adUnitId)?.name.orEmpty()
            },
            ad.waterfall?.name,
            ad.getAdValue("encrypted_cpm"),
            ad.adReviewCreativeId,
            ad.revenue)
    }

    /**
     * Call it to set user has granted consent.
     */
    fun grantConsent() {
        // Consent and do-not-sell are always set as an opposite pair here and in revokeConsent;
        // keep both calls together.
        AppLovinPrivacySettings.setHasUserConsent(true, ActivityHolder.instance.activity)
        AppLovinPrivacySettings.setDoNotSell(false, ActivityHolder.instance.activity)
    }

    /**
     * Call it to gauge the user's consent status.
     */
    fun hasUserConsent(): Boolean {
        return AppLovinPrivacySettings.hasUserConsent(ActivityHolder.instance.activity)
    }

    /**
     * Call it to initialize the MAX SDK.
     */
    fun initialize(adUnitIds: List<String>?) {
        // The activity must be set before this runs; every !! here throws otherwise. Verbose
        // logging and the creative debugger follow testMode.
        AppLovinSdk.getInstance(ActivityHolder.instance.activity!!).setMediationProvider("max")
        AppLovinSdk.getInstance(ActivityHolder.instance.activity!!).settings.setVerboseLogging(AdmonMediation.instance.admonConfig.testMode())
        AppLovinSdk.getInstance(ActivityHolder.instance.activity!!).settings.setCreativeDebuggerEnabled(
            AdmonMediation.instance.admonConfig.testMode())
        val initConfig: AppLovinSdkInitializationConfiguration
        // A null or empty list builds the configuration without ad unit ids; otherwise the given
        // ids are passed.
        if(adUnitIds.isNullOrEmpty()) {
            initConfig = AppLovinSdkInitializationConfiguration.builder(maxAppKey, ActivityHolder.instance.activity!!)
                .setMediationProvider("max")
                .build()!!
        } else {
            initConfig = AppLovinSdkInitializationConfiguration.builder(maxAppKey, ActivityHolder.instance.activity!!)
                .setMediationProvider("max")
                .setAdUnitIds(adUnitIds)
                .build()!!
        }
        // onSdkInitialized runs from the SDK's completion callback, not before initialize returns.
        AppLovinSdk.getInstance(ActivityHolder.instance.activity!!).initialize(initConfig
        ) { sdkConfiguration -> // AppLovin SDK is initialized
            onSdkInitialized(sdkConfiguration)
        }
    }

    /**
     * Call it to gauge whether the user do not participant SellPI.
     */
    fun isDoNotSell(): Boolean {
        return AppLovinPrivacySettings.isDoNotSell(ActivityHolder.instance.activity)
    }

    /**
     * This is called when the ad is clicked.
     */
    override fun onAdClicked(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.mediationController!!.maxController!!.onAdClicked(toAdInfo(maxAd))
    }

    /**
     * This is called when the ad collapses to its original size.
     */
    override fun onAdCollapsed(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.mediationController!!.maxController!!.onAdCollapsed(toAdInfo(maxAd))
    }

    /**
     * This is called when the ad failed to display.
     */
    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        AdmonMediation.instance.mediation.mediationController!!.maxController!!.onAdDisplayFailed(toAdInfo(maxAd),
            error.message)
    }

    /**
     * This is called when an ad is displayed.
     */
    override fun onAdDisplayed(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.mediationController!!.maxController!!.onAdDisplayed(toAdInfo(maxAd))
    }

    /**
     * This is called when the ad expands to an interactive ad.
     */
    override fun onAdExpanded(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.mediationController!!.maxController!!.onAdExpanded(toAdInfo(maxAd))
    }

    /**
     * This is called after an ad's creative has been displayed to the user and then been hidden.
     */
    override fun onAdHidden(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.mediationController!!.maxController!!.onAdHidden(toAdInfo(maxAd))
    }

    /**
     * This is called when an ad could not be retrieved.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // A failed load has no MaxAd, so only the ad unit id, message and a possibly null
        // waterfall name are forwarded.
        AdmonMediation.instance.mediation.mediationController!!.maxController!!.onAdLoadFailed(adUnitId,
            error.message,
            error.waterfall?.name)
    }

    /**
     * This is called when an ad is loaded.
     */
    override fun onAdLoaded(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.mediationController!!.maxController!!.onAdLoaded(toAdInfo(maxAd))
    }

    /**
     * This is called when an ad request starts for an ad unit.
     */
    override fun onAdRequestStarted(adUnitId: String) {
        AdmonMediation.instance.mediation.mediationController!!.maxController!!.onAdRequestStarted(adUnitId)
    }

    /**
     * This method is called on all the registered listeners when a publisher impression-level revenue is available.
     */
    override fun onAdRevenuePaid(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.mediationController!!.maxController!!.onAdRevenuePaid(toAdInfo(maxAd))
    }

    /**
     * Called when the ad is assigned the Ad Review Creative Id.
     */
    override fun onCreativeIdGenerated(creativeId: String, maxAd: MaxAd) {
        AdmonMediation.instance.mediation.mediationController!!.maxController!!.onCreativeIdGenerated(creativeId, toAdInfo(maxAd))
    }

    /**
     * This is called when the user should be rewarded.
     */
    override fun onUserRewarded(maxAd: MaxAd, reward: MaxReward) {
        AdmonMediation.instance.mediation.mediationController!!.maxController!!.onUserRewarded(toAdInfo(maxAd))
    }

    /**
     * Call it to revoke the user's consent.
     */
    fun revokeConsent() {
        AppLovinPrivacySettings.setHasUserConsent(false, ActivityHolder.instance.activity)
        AppLovinPrivacySettings.setDoNotSell(true, ActivityHolder.instance.activity)
    }

    /**
     * Call it to present the mediation debugger screen.
     */
    fun showMediationDebugger() {
        AppLovinSdk.getInstance(ActivityHolder.instance.activity).showMediationDebugger()
    }

    /**
     * Sets the SDK user identifier to the sync id unless a valid one is already set.
     */
    fun updateUserIdentifier(syncId: String) {
        // An existing identifier that passes isValidString is kept; syncId is written only when
        // the current one fails that check.
        if(!AdmonAdUtils.isValidString(AppLovinSdk.getInstance(ActivityHolder.instance.activity).settings.userIdentifier)) {
            AppLovinSdk.getInstance(ActivityHolder.instance.activity).settings.userIdentifier = syncId
        }
    }
}
