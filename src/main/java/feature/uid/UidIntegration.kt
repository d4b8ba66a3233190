/*
 * Gates a UID token feature on runtime variant data, a user email and consent, then hands the
 * token to the ad networks listed in the runtime config. initialize drives the order: loadRuntime
 * picks a runtime string by experiment variant and parses it into runtimeConfig, updateEligibility
 * raises featureEnabled, and scheduleFallbackInit starts UID init and schedules onProcessComplete.
 * isFeatureEnabled rechecks consent on every call, so withdrawn consent turns off getUidToken,
 * setUidTokenToNetworks and shouldWaitForUidToken without clearing featureEnabled. The on*
 * callbacks report outcomes as "uid" trackId events.
 */
package feature.uid

import ads.RuntimeLoader
import admon.health.AdmonFeatureHealth
import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.Logger2
import app.util2.TaskScheduler

class UidIntegration : RuntimeLoader {

    /**
     * Its network list stays empty until loadRuntime succeeds, so no source is eligible before
     * that.
     */
    val runtimeConfig = UidRuntimeConfig()
    /**
     * Raised only by updateEligibility and never reset here; isFeatureEnabled combines it with
     * live consent.
     */
    private var featureEnabled = false

    /**
     * Returns the token only when the feature is on, a token exists and source is in
     * eligibleNetworks; every other case returns an empty string, e.g. source "xx" with networks
     * [al, im] gives "".
     */
    fun getUidToken(source: String): String {
        if (isFeatureEnabled() && hasUidToken()) {
            val uidToken = AdmonMediation.instance.featureController.featurePlatform.uidToken
            if (uidToken != null && runtimeConfig.eligibleNetworks.contains(source)) {
                Logger2.d("Feature:", "UIDIntegration: getUidToken for $source")
                return uidToken
            }
            Logger2.d("Feature:", "UIDIntegration: getUidToken is null or network is not eligible $source")
        } else {
            Logger2.d("Feature:", "UIDIntegration: Feature is off or token is not generated yet $source")
        }
        return ""
    }


    override fun initialize() {
        Logger2.d("Feature:", "UIDIntegration: initialize")
        // A missing or unparsable runtime ends initialization here, leaving featureEnabled false
        // and nothing scheduled.
        if (!loadRuntime()) return
        updateEligibility()
        if (isFeatureEnabled()) {
            scheduleFallbackInit()
        }
    }

    override fun updateEligibility() {
        Logger2.d("Feature:", "UIDIntegration: updateEligibility")
        val fails = StringBuilder();
        val errors = StringBuilder();
        var eligible = true
        if (AdmonMediation.instance.admonConfig.userEmail().isEmpty()) {
            eligible = false
            fails.append("user_email@")
            errors.append("@")
        }
        if (!AdmonMediation.instance.admonConfig.hasConsent()) {
            eligible = false
            fails.append("consent@")
            errors.append(AdmonMediation.instance.admonConfig.hasConsent()).append("@")
        }
        AdmonFeatureHealth.checkEligibility(
            "UIDIntegration",
            eligible,
            fails.toString(),
            errors.toString()
        )
        // An ineligible result returns without touching featureEnabled, so an earlier enable stays
        // in place.
        if (!eligible) return
        featureEnabled = true
        Logger2.d("Feature:", "UIDIntegration: feature enabled")
    }

    override fun loadRuntime(): Boolean {
        val variantNoUidInfo =
            AdmonMediation.instance.admonConfig.getRuntime(
                "admon_uid_integration_var1"
            )
        val variantUidInfo = AdmonMediation.instance.admonConfig.getRuntime(
            "admon_uid_integration_var2"
        )
        // Both variant strings must be valid; variant 1 or 2 then selects one, and any other
        // variant leaves runtime empty, which UidRuntimeConfig.loadRuntime rejects because ""
        // splits into one part.
        if (AdmonAdUtils.isValidString(variantNoUidInfo) && AdmonAdUtils.isValidString(variantUidInfo)) {
            val variant =
                AdmonMediation.instance.admonConfig.getExperimentVariant("admon_uid_integration")

            var runtime = ""
            when (variant) {
                1 -> runtime = variantNoUidInfo
                2 -> runtime = variantUidInfo
            }

            val success = runtimeConfig.loadRuntime(runtime)

            AdmonFeatureHealth.checkRuntime(
                "UIDIntegration",
                success,
                runtime,
                runtimeConfig.toString()
            )
            return success;
        }

        return false
    }

    fun shouldWaitForUidToken(): Boolean {
        // True only on Android while the feature is on and the token is still null or empty.
        return if (AdmonAdUtils.isAndroid() && isFeatureEnabled() && !hasUidToken()) {
            true
        } else {
            false
        }
    }

    fun isFeatureEnabled(): Boolean {
        return (featureEnabled && AdmonMediation.instance.admonConfig.hasConsent());
    }

    fun hasUidToken(): Boolean {
        return !AdmonMediation.instance.featureController.featurePlatform.uidToken.isNullOrEmpty()
    }

    fun scheduleFallbackInit() {
        Logger2.d("Feature:", "UIDIntegration: initializeUID")
        // A failure in trackId or initializeUID is logged and swallowed, so the fallback below is
        // still scheduled.
        try {
            AdmonMediation.instance.mediation.trackId(
                "uid",
                "init_request",
                "",
                "",
                "",
                ""
            )
            AdmonMediation.instance.featureController.featurePlatform.initializeUID()
        } catch (e: Exception) {
            Logger2.e("Feature:", "UIDIntegration: Could not initialize UID")

        }
        // onProcessComplete runs after 10000 ms whether or not UID init has finished; a scheduling
        // failure is only logged.
        TaskScheduler.scheduleTask({
            // This code will be executed after a delay.
            // This is important to initialize the OBLATEC SDK if it was not initialized yet.
            onProcessComplete()
        }, 10000, { e ->
            Logger2.e("Feature:", "Could not schedule UID fallback for Audio ads to initialize", e)
        })
    }

    /**
     * Reports init success, then asks the platform to update the advertising token.
     */
    fun onInitialized() {
        AdmonMediation.instance.mediation.trackId(
            "uid",
            "init_status",
            "",
            "success",
            "",
            ""
        )
        AdmonMediation.instance.featureController.featurePlatform.updateUIDAdvertisingToken()
    }

    /**
     * The pending flag is cleared before audio ad eligibility is re-evaluated with the current
     * consent status, so a later call does nothing unless the flag is set again.
     */
    fun onProcessComplete() {
        if (AdmonMediation.instance.drasaNo.audioController.isOblatecSdkInitPending) {
            AdmonMediation.instance.drasaNo.audioController.isOblatecSdkInitPending = false
            AdmonMediation.instance.drasaNo.audioController.updateAdsEligibility(
                AdmonMediation.instance.drasaNo.audioController.consentStatus
            )
        }
    }


    /**
     * The codes "al", "im" and "mf" are checked independently, but an exception from one setter
     * skips the remaining ones in that call.
     */
    fun setUidTokenToNetworks() {
        if (isFeatureEnabled() && hasUidToken()) {
            try {
                if (runtimeConfig.eligibleNetworks.contains("al")) {
                    Logger2.d("Feature:", "UIDIntegration: UID set for AppLovin")
                    AdmonMediation.instance.featureController.featurePlatform.setUIDTokenAppLovin()
                }
                if (runtimeConfig.eligibleNetworks.contains("im")) {
                    Logger2.d("Feature:", "UIDIntegration: UID set for InMobi")
                    AdmonMediation.instance.featureController.featurePlatform.setUIDTokenInMobi()
                }
                if (runtimeConfig.eligibleNetworks.contains("mf")) {
                    Logger2.d("Feature:", "UIDIntegration: UID set for MobileFuse")
                    AdmonMediation.instance.featureController.featurePlatform.setUIDTokenMobileFuse()
                }
            } catch (e: Exception) {
                Logger2.e(
                    "Feature:",
                    "UIDIntegration: Exception while setting UID token to networks",
                    e
                )
            }
        } else {
            Logger2.d("Feature:", "UIDIntegration: Feature is off or token is not generated yet")
        }
    }

    /**
     * In these trackId events the fourth argument carries "success" or "fail" and the fifth
     * carries the identity status or error text.
     */
    fun onAdvertisingTokenSuccess(){
        Logger2.d("Feature:", "UIDIntegration: UID token assignment complete")
        AdmonMediation.instance.mediation.trackId(
            "uid",
            "advertising_token",
            "",
            "success",
            "",
            ""
        );
    }
    fun onAdvertisingTokenFailure(){
        Logger2.d("Feature:", "UIDIntegration: UID token assignment failure")
        AdmonMediation.instance.mediation.trackId(
            "uid",
            "advertising_token",
            "",
            "fail",
            "",
            ""
        );
    }

    fun onGenerateIdentitySuccess(identityStatus: String){
        Logger2.d("Feature:", "UIDIntegration: UID generate identity success $identityStatus")
        AdmonMediation.instance.mediation.trackId(
            "uid",
            "generate_identity",
            "",
            "success",
            identityStatus,
            ""
        );
    }
    fun onGenerateIdentityFailure(error: String){
        Logger2.d("Feature:", "UIDIntegration: UID generate identity failure $error")
        AdmonMediation.instance.mediation.trackId(
            "uid",
            "generate_identity",
            "",
            "fail",
            error,
            ""
        );
    }
}
