package ads.oblatec

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.GameSpecificConfig
import app.util2.Logger2
import io.oblatec.sdk.AdListener
import io.oblatec.sdk.AdUnit

/**
 * Owns at most one Oblatec AudioIconAd unit. The initialized flag is reset only by a successful
 * destroyAd.
 */
class LogoAdController {
    // Oblatec Ad object
    private var adUnit: AdUnit? = null

    // to track the initialization status
    private var initialized = false

    fun getIsInitialized(): Boolean {
        return initialized
    }

    // to set the position of logo
    private val logoPositioner = LogoPositioner()

    // update the logo position
    fun updateLogoAds(logoPlacement: Int, subPlacement: Int) {
        // Requires an existing unit. adUnit!! throws before initLogoAds or after destroyAd.
        logoPositioner.setLogoPosition(adUnit!!, logoPlacement, subPlacement)
    }

    // destroy the logo ad
    fun destroyAd(): Boolean {
        if (adUnit == null) {
            return false
        }
        try {
            adUnit!!.removeAd()
            adUnit!!.release()
            adUnit = null
            initialized = false
            return true
        } catch (e: Exception) {
            // On an exception, the unit and flag are kept and false is returned, so OblatecAds skips
            // the reload.
            Logger2.e("Audio:", "Oblatec: exception while destroying ad", e)
        }
        return false
    }

    // force close on the ad
    fun forceCloseAd() {
        adUnit!!.removeAd()
    }

    // initialize the logo ad
    fun initLogoAds(listener: AdListener?, gameId: Int, logoPlacement: Int) {
        if (initialized) {
            return
        }

        // pick the placement id for the current mode
        val placementId: String?
        if (AdmonMediation.instance.admonConfig.testMode()) {
            placementId = GameSpecificConfig.oblatecPlacementIdStaging()
        } else {
            placementId = GameSpecificConfig.oblatecPlacementIdProd()
        }

        // check validity of the placement id
        if (!AdmonAdUtils.isValidString(placementId)) {
            return
        }
        // Set only after a valid placement id, so a missing id leaves later calls free to retry.
        initialized = true

        // AudioIconAd
        adUnit = AdUnit(
            ActivityHolder.Companion.instance.activity!!,
            AdUnit.PlacementType.AudioIconAd,
            listener,
            placementId
        )
        // The game id fills the logoPlacement slot, and logoPlacement fills subPlacement.
        logoPositioner.setLogoPosition(adUnit!!, gameId, logoPlacement)
    }

    val isAdAvailable: Boolean
        get() = if (adUnit == null) {
            false
        } else adUnit!!.isAdAvailable()

    // show the logo ad
    fun showAd() {
        adUnit!!.showAd()
    }
}
