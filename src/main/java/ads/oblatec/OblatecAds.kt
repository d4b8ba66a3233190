/*
 * Drives the Oblatec audio logo ad from SDK start-up to teardown. initialize stores the placement,
 * registers an init listener that captures it, builds the ad listener and posts the SDK start to
 * the UI thread. Once the SDK reports success, that init listener sets user identifiers and asks
 * the shared LogoAdController to create the ad unit. The consent flag must be set by grantConsent
 * or revokeConsent before the posted start runs, or the SDK is never started. Show, close, destroy
 * and availability reach the controller only after it reports initialized, and all SDK events are
 * relayed to oblatecController.
 */
package ads.oblatec

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import android.app.Activity
import app.util2.AdmonAdUtils
import app.util2.Logger2
import io.oblatec.sdk.AdListener
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.OblatecSDK
import io.oblatec.sdk.callbackData.AdData
import io.oblatec.sdk.callbackData.ImpressionData
import io.oblatec.sdk.common.SdkInitializationListener

/**
 * Singleton front for the Oblatec audio logo ad. SDK callbacks reach the mediation layer only
 * through the two nested listener classes.
 */
object OblatecAds {

    // OblaTec Ad listener:
    private var listener: AdListener? = null

    // position of logo:
    private var logoPlacement = 0

    // consent decision made (granted or revoked):
    private var consentGiven = false

    /**
     * Single controller shared by the init listener and every public method; its initialized flag
     * gates show, force close, destroy and availability.
     */
    val adController = LogoAdController()

    /**
     * Returns silently when no consent decision has been recorded or the key fails validation.
     * Exceptions from the activity lookup or the SDK start are logged, not rethrown.
     */
    fun initOblatecSdk(appKey: String) {
        if (!consentGiven) {
            return
        }
        if (!AdmonAdUtils.isValidString(appKey)) {
            return
        }
        try {
            val activity: Activity = ActivityHolder.Companion.instance.activity!!
            OblatecSDK.initialize(activity, appKey)
        } catch (e: Exception) {
            Logger2.e("Audio:", "\u030cException in initializing Oblatec SDK", e)
        }
    }

    /**
     * Replaces any earlier listener. The instance is passed to initLogoAds, so it must exist
     * before the ad unit is created.
     */
    fun createListener() {
        listener = OblatecAdListener()
    }

    /**
     * Returns true only when a unit existed and both removal and release succeeded. With reload, a
     * new unit is built with the placement saved by initialize, and true is still returned if
     * initLogoAds declines to build one because of an invalid placement id.
     */
    fun destroy(reload: Boolean): Boolean {
        if (adController.getIsInitialized()) {
            val destroyed: Boolean = adController.destroyAd()
            if (destroyed) {
                if (reload) {
                    adController.initLogoAds(
                        listener,
                        AdmonMediation.instance.admonConfig.gameId(),
                        logoPlacement
                    )
                }
                return true
            }
        }
        return false
    }

    /**
     * The initialized check keeps the controller's non-null assertion on its ad unit from being
     * reached when nothing was created.
     */
    fun forceCloseAd() {
        if (adController.getIsInitialized()) {
            adController.forceCloseAd()
        }
    }

    /**
     * Sets the flag that initOblatecSdk checks and clears the do-not-sell setting.
     */
    fun grantConsent() {
        this.consentGiven = true
        OblatecSDK.setDoNotSell(false)
    }

    fun initialize(appKey: String, logoPlacement: Int) {
        // save logo placement:
        this.logoPlacement = logoPlacement

        // set OblaTec sdk listener:
        OblatecSDK.setOnInitializationListener(
            OblatecInitListener(
                logoPlacement
            )
        )

        // create Oblatec listener:
        createListener()


        // createListener runs on the calling thread before this post, so the ad listener exists by
        // the time the SDK can report success.
        ActivityHolder.Companion.instance.activity!!.runOnUiThread {
            initOblatecSdk(
                appKey
            )
        }
    }

    /**
     * False both before the ad unit is created and when the SDK reports no ad.
     */
    fun isAdAvailable(): Boolean {
        if (adController.getIsInitialized()) {
            return adController.isAdAvailable
        }
        return false
    }

    /**
     * Forwarded to the SDK whether or not an ad unit exists.
     */
    fun pauseAd() {
        OblatecSDK.onPause()
    }

    fun resumeAd() {
        OblatecSDK.onResume()
    }

    fun revokeConsent() {
        // Also sets the flag to true, because it records that a decision was made; the choice
        // itself reaches the SDK through do-not-sell.
        this.consentGiven = true
        OblatecSDK.setDoNotSell(true)
    }

    fun show() {
        if (adController.getIsInitialized()) {
            adController.showAd()
        }
    }

    /**
     * Argument order matches initLogoAds: game id first, placement second, so the game id picks
     * the LogoPositioner case and the placement its variant. This does not change the placement
     * saved for destroy with reload.
     */
    fun updateLogoAds(logoPlacement: Int) {
        val gameId: Int = AdmonMediation.instance.admonConfig.gameId()
        adController.updateLogoAds(gameId, logoPlacement)
    }

    /**
     * Holds the placement given to initialize, so the ad unit is created with the value current at
     * registration time.
     */
    class OblatecInitListener(private val logoPlacement: Int) : SdkInitializationListener {
        override fun onInitializationFailed(code: Int, errorMessage: String) {
            AdmonMediation.instance.drasaNo.audioController.oblatecController.onInitializationFailed(code, errorMessage)
        }

        override fun onInitializationFinished() {
            val uidToken = AdmonMediation.instance.featureController.uidIntegration

            val uid = uidToken.getUidToken("od");
            // The UID token is attached as a custom attribute only when it passes validation;
            // otherwise it is skipped without error.
            if (AdmonAdUtils.isValidString(uid)) {
                Logger2.d("Audio:", "UIDIntegration: Oblatec: UID token set for Oblatec");
                OblatecSDK.addCustomAttribute("uidapi.com", uid);
            }

            // set Vendor ID:
            val syncID = AdmonMediation.instance.admonConfig.syncId()
            if (AdmonAdUtils.isValidString(syncID)) {
                Logger2.d("Audio:", "Oblatec: sync id set for Oblatec");
                OblatecSDK.setPublisherUserID(syncID)
            }

            // init ad:
            val gameId: Int = AdmonMediation.instance.admonConfig.gameId()
            // Runs before the mediation callback below, so oblatecController is notified after the
            // ad unit has been requested. initLogoAds returns early if a unit is already
            // initialized.
            adController.initLogoAds(listener, gameId, logoPlacement)

            AdmonMediation.instance.drasaNo.audioController.oblatecController.onInitializationFinished()
        }
    }

    /**
     * Forwards each SDK event to oblatecController. Reasons, reward score and close data are
     * dropped; only the eCPM on availability and the impression fields are passed on.
     */
    class OblatecAdListener : AdListener {
        override fun onAvailabilityChanged(isAdAvailable: Boolean, adData: AdData) {
            AdmonMediation.instance.drasaNo.audioController.oblatecController.onAvailabilityChanged(
                isAdAvailable,
                adData.ecpm
            )
        }

        override fun onClick() {
            AdmonMediation.instance.drasaNo.audioController.oblatecController.onClick()
        }

        override fun onClose(adResultData: AdUnit.CloseReason) {
            AdmonMediation.instance.drasaNo.audioController.oblatecController.onClose()
        }

        override fun onImpression(data: ImpressionData) {
            // The placement type is passed on in its string form.
            AdmonMediation.instance.drasaNo.audioController.oblatecController.onImpression(
                data.getPlacementID(),
                data.getPlacementType().toString(),
                data.getSessionID(),
                data.getPayableAmount()
            )
        }

        override fun onMute(isMuted: Boolean) {
            AdmonMediation.instance.drasaNo.audioController.oblatecController.onMute(isMuted)
        }

        override fun onPause(pauseReason: AdUnit.StateChangeReason) {
            AdmonMediation.instance.drasaNo.audioController.oblatecController.onPause()
        }

        override fun onResume(resumeReason: AdUnit.StateChangeReason) {
            AdmonMediation.instance.drasaNo.audioController.oblatecController.onResume()
        }

        override fun onReward(rewardScore: Float) {
            AdmonMediation.instance.drasaNo.audioController.oblatecController.onReward()
        }

        override fun onRewardedPopupAppear() {
            AdmonMediation.instance.drasaNo.audioController.oblatecController.onRewardedPopupAppear()
        }

        override fun onRewardedPopupClosed(closeReason: AdUnit.CloseReason) {
            AdmonMediation.instance.drasaNo.audioController.oblatecController.onRewardedPopupClosed()
        }

        override fun onShow() {
            AdmonMediation.instance.drasaNo.audioController.oblatecController.onShow()
        }

        override fun onShowFailed(
            placementID: String,
            reason: AdUnit.ErrorShowReason,
            errorMessage: String?
        ) {
            AdmonMediation.instance.drasaNo.audioController.oblatecController.onShowFailed()
        }
    }
}
