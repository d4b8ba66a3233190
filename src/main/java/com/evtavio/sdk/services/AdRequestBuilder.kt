/*
 * Assembles an EvtavioAdRequest from session, app, device, impression, SDK, regulatory and
 * developer parts. buildAdRequest resolves regulations first because the COPPA result decides how
 * the advertising id is fetched and how the device is described. Session id comes from
 * SessionRepository, ad counts from FrequencyCapService, and the regulatory block merges the
 * repository's server flags with values from the regulatory service. Each call reads these sources
 * afresh, so the request reflects their state at build time.
 */
package com.evtavio.sdk.services

import android.content.Context

import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.requests.AdRequestAdUnit
import com.evtavio.sdk.data.requests.AdRequestSdk
import com.evtavio.sdk.data.requests.AdRequestSettings
import com.evtavio.sdk.data.requests.App
import com.evtavio.sdk.data.requests.EvtavioAdRequest
import com.evtavio.sdk.data.requests.CompanionBanner
import com.evtavio.sdk.data.requests.Creative
import com.evtavio.sdk.data.requests.FrequencyCount
import com.evtavio.sdk.data.requests.Impression
import com.evtavio.sdk.data.requests.Regs
import com.evtavio.sdk.data.requests.SdkName
import com.evtavio.sdk.data.requests.Session
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.utility.DeveloperUtility

internal class AdRequestBuilder(
        private val sdkVersion: String,
        private val deviceId: String?,
        private val evtavioSettings: EvtavioSettings,
        private val advertisingIdUtility: IAdvertisingIdUtility,
        private val deviceUtility: IDeviceUtility,
        private val regulatoryService: IRegulatoryService,
        private val sessionRepository: SessionRepository,
        private val volumeService: VolumeService,
        private val frequencyCapService: FrequencyCapService,
        private val developerUtility: DeveloperUtility

) {


    suspend fun buildAdRequest(
            context: Context,
            advertisingId: String,
            isTestAds: Boolean,
            isCached: Boolean,
            adUnitId: String,
            moment: Moment? = null
    ): EvtavioAdRequest {
        // Must run before the device lookups below, which both take the COPPA result.
        val regs = buildRegulations()
        // A null coppaApplies counts as not applied.
        val isColppaApplied = regs.coppaApplies == true
        val device = advertisingIdUtility.fetchAdvertisingId(advertisingId, deviceId, isColppaApplied)
        val app = buildAppInfo(context)
        val sdk = buildSdkInfo()
        // Volume is sampled once here, at request time.
        val deviceInfo = deviceUtility.createDevice(context, device, deviceId, volumeService.currentVolume, isColppaApplied)
        return EvtavioAdRequest(
                buildSessionInfo(),
                app,
                deviceInfo,
                // Companion banner markup is only allowed when background mode is off
                buildImpressionInfo(isTestAds, isCached, adUnitId, !evtavioSettings.backgroundModeEnabled, moment),
                sdk,
                regs,
                developerUtility.getDeveloperData()
        )
    }

    private fun buildAppInfo(context: Context): App {
        // Used when versionName is null or the package lookup throws.
        var version = "unknown"
        // The app id comes from settings while the bundle comes from the package name, so the two
        // can differ.
        val id = evtavioSettings.bundleId
        val bundle = context.packageName

        try {
            version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                    ?: "unknown"
        } catch (ignored: Exception) {
        }

        return App(id, bundle, version)
    }

    private fun buildSdkInfo(): AdRequestSdk {
        // The background-mode flag is sent here as well as steering companion markup in the
        // impression.
        return AdRequestSdk(SdkName.ANDROID, sdkVersion,
                AdRequestSettings(evtavioSettings.backgroundModeEnabled)
        )
    }

    private fun buildImpressionInfo(
            isTestAds: Boolean,
            isCached: Boolean,
            adUnitId: String,
            allowMarkup: Boolean,
            moment: Moment?
    ): Impression {
        // The frequency count is per ad unit, unlike the total count in the session info.
        return Impression(
                isTestAds,
                isCached,
                regulatoryService.contentRating,
                AdRequestAdUnit(
                        adUnitId,
                        FrequencyCount(frequencyCapService.getAdCountForUnit(adUnitId))
                ),
                Creative(CompanionBanner(allowMarkup)),
                getMomentsArray(moment)
        )
    }

    /**
     * Yields an empty list when moment is null, otherwise one new Moment copying amid and
     * customEventName.
     */
    private fun getMomentsArray(moment: Moment?): List<Moment> {
        return moment?.let { listOf(Moment((it.amid), it.customEventName)) } ?: listOf()
    }

    private fun buildSessionInfo(): Session {
        // Pairs the current session id with the total ad count from the frequency cap service.
        val evtavioSDKSession =
                Session(sessionRepository.sessionId, FrequencyCount(frequencyCapService.getTotalAdCounts()))
        return evtavioSDKSession
    }

    private fun buildRegulations(): Regs {
        // A non-null server value wins even when false; for example server false and service true
        // gives false.
        val gdprApplies = sessionRepository.gdprApplies ?: regulatoryService.gdprApplies
        // COPPA is true if either the server or the regulatory service says true; a null from the
        // service counts as false.
        val coppaApplies = if (sessionRepository.coppaApplies) true else regulatoryService.coppaApplies == true
        val gppString = regulatoryService.gppString
        val tcString = regulatoryService.tcString
        val usPrivacyString = regulatoryService.usPrivacyString
        val gppSidString = regulatoryService.GetGppSidString()

        return Regs(
                gdprApplies,
                coppaApplies,
                gppString,
                gppSidString,
                tcString,
                usPrivacyString
        )
    }
}
