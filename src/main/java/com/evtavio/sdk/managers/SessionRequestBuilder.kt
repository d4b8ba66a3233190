/*
 * Builds the session request from package info, SDK settings, regulatory values and device
 * details, including an id fetched with the advertising id and the current volume.
 * createSessionRequest builds App, Sdk and Regs, then suspends in createDevice. This builder is
 * also the advertising id callback: it stores the id that createDevice later uses. It also starts
 * a background fetch, then asks the session manager for a session at most once. That request
 * happens only after setSessionManager has supplied a context.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.content.pm.PackageManager
import com.evtavio.sdk.data.requests.App
import com.evtavio.sdk.data.requests.EvtavioSessionRequest
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.Regs
import com.evtavio.sdk.data.requests.Sdk
import com.evtavio.sdk.data.requests.SdkName
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdClientCallback
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.services.VolumeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SessionRequestBuilder(
    private val deviceUtility: IDeviceUtility,
    private val regulatoryService: IRegulatoryService,
    private val evtavioSettings: EvtavioSettings,
    private val sdkVersion: String,
    private val advertisingIdUtility: IAdvertisingIdUtility,
    private val volumeService: VolumeService,
    private val deviceId: String,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

) : ISessionRequestBuilder, IAdvertisingIdClientCallback {
    /**
     * Holds the id from the latest onAdvertisingIdRetrieve call; before any callback, createDevice
     * passes this initial value.
     */
    private var advertisingId: String = ""
    private var context: Context? = null

    /**
     * Set only when the callback actually requests a session and never cleared here, so later
     * callbacks just update the stored id.
     */
    private var sessionRequested = false
    private var sessionManager: SessionManager? = null

    private suspend fun createDevice(context: Context): Device {
        val thirdPartyDeviceId =
            advertisingIdUtility.fetchAdvertisingId(advertisingId, deviceId, regulatoryService.coppaApplies)
        val volume = volumeService.currentVolume

        return deviceUtility.createDevice(
            context,
            thirdPartyDeviceId,
            deviceId,
            volume,
            regulatoryService.coppaApplies,
        )
    }

    private fun createRegs(): Regs {
        return Regs(
            regulatoryService.gdprApplies,
            regulatoryService.coppaApplies,
            regulatoryService.gppString,
            regulatoryService.GetGppSidString(),
            regulatoryService.tcString,
            regulatoryService.usPrivacyString,
        )
    }

    private fun createSdk(): Sdk {
        return Sdk(
            SdkName.ANDROID,
            sdkVersion,
            com.evtavio.sdk.data.requests.Settings(
                evtavioSettings.backgroundModeEnabled,
                evtavioSettings.sendGeoLocation,
                regulatoryService.sendConsentStrings,
                evtavioSettings.trackingPreference
            )
        )
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override suspend fun createSessionRequest(context: Context): EvtavioSessionRequest {
        val publisherIdentifier = evtavioSettings.bundleId
        val packageName = context.packageName
        // getPackageInfo throws NameNotFoundException for a missing package; a null versionName
        // falls back to "unknown".
        val versionName =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "unknown"
        val app = App(publisherIdentifier, packageName, versionName)
        val sdk = createSdk()
        val regs = createRegs()
        val device = createDevice(context)

        return EvtavioSessionRequest(
            app = app,
            device = device,
            sdk = sdk,
            regs = regs,
        )
    }

    override fun onAdvertisingIdRetrieve(advertisingId: String) {
        this.advertisingId = advertisingId
        // Runs on the builder's scope, IO by default, and its result is discarded; the session
        // request below does not wait for it.
        coroutineScope.launch {
            advertisingIdUtility.fetchAdvertisingId(advertisingId, deviceId, regulatoryService.coppaApplies)
        }

        if (sessionRequested) return
        // Without a context from setSessionManager nothing is requested and the flag stays false,
        // so a later callback can still trigger it.
        context?.let {
            sessionRequested = true
            sessionManager?.requestSession(it)
        }
    }

    /**
     * Only advertising id callbacks that arrive after this call can start a session.
     */
    fun setSessionManager(sessionManager: SessionManager, context: Context) {
        this.sessionManager = sessionManager
        this.context = context
    }
}
