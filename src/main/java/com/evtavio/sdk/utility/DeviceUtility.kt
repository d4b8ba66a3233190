/*
 * Assembles the Device section of a request from platform state: locales, ringer mode, a tablet
 * resource flag, network and model details from AndroidDeviceInformationCollector, the derived id
 * from DeviceIdUtility and, when allowed, a geolocation. createDevice is the only public entry
 * point and suspends because the location step pauses before reading a shared settings value. Most
 * lookups catch exceptions and fall back to defaults, so one failing source does not stop the
 * device from being built.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.media.AudioManager
import android.os.Build

import com.evtavio.sdk.R
import com.evtavio.sdk.data.requests.Audio
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.DeviceType
import com.evtavio.sdk.data.requests.Languages
import com.evtavio.sdk.data.requests.Location
import com.evtavio.sdk.data.requests.Network
import com.evtavio.sdk.data.requests.Platform
import com.evtavio.sdk.data.requests.PlatformName
import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.managers.EvtavioLocationManager
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.DeviceManager

import kotlinx.coroutines.delay

internal class DeviceUtility(private var evtavioSettings: EvtavioSettings, private var amDebug: IAMDebug, private var locationManager: EvtavioLocationManager) : IDeviceUtility {

    private fun getDeviceLanguages(context: Context): Languages {
        val configuration = context.resources.configuration
        val locales = configuration.locales

        // The first locale becomes the preferred language and the rest keep their order; for en-US
        // followed by de-DE the result is Languages("en-US", ["de-DE"]).
        val primaryLanguage = locales.get(0)
        val secondaryLanguages = (1 until locales.size()).map { locales.get(it) }

        val preferredLanguage = primaryLanguage.toLanguageTag()
        val languages = secondaryLanguages.map { it.toLanguageTag() }

        return Languages(preferredLanguage, languages)
    }

    /**
     * Only RINGER_MODE_SILENT counts as silent; vibrate and normal modes return false, as does any
     * exception while reading the mode.
     */
    private fun isDeviceSilent(context: Context): Boolean{
        val audioService = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        try {
            return audioService.ringerMode == AudioManager.RINGER_MODE_SILENT
        } catch (exception: Exception) {
            amDebug.log("An error occurred while checking if the device is silent: ${exception.message}")
        }

        return false
    }

    private fun getDeviceType(context: Context): DeviceType {
        val debug: IAMDebug = AMDebug()
        var deviceType: DeviceType = DeviceType.MOBILE

        try {
            // The is_tablet boolean is read from the SDK's resources; if the lookup fails, the
            // type stays MOBILE.
            deviceType = if (context.resources.getBoolean(R.bool.is_tablet)) DeviceType.TABLET else DeviceType.MOBILE
        } catch (exception: Exception) {
            debug.log("Failed to fetch device type: ${exception.message}")
        }

        return deviceType
    }

    override suspend fun createDevice(context: Context, advertisingId: ThirdPartyDeviceID?, deviceId: String?, currentVolume: Float, coppaApplies: Boolean?): Device {
        // Only an explicit true skips location. Null or false still attempts it, subject to
        // sendGeoLocation.
        val geoLocation = if (coppaApplies == true) null else createLocation(context)
        val device = AndroidDeviceInformationCollector(context, AMDebug(), NetworkUtility())
        val networkType = device.networkType
        val carrierName = device.carrierName
        val deviceModel = device.deviceModel
        val deviceOrientation = device.deviceOrientation

        val networkData = Network(networkType, carrierName)
        val deviceIdUtility = DeviceIdUtility(amDebug)

        val audioData = Audio(isDeviceSilent(context), currentVolume, DeviceManager.isHeadphonesConnected)
        // Can be null when settings suppress device ids; the Device is still built, with the
        // advertising id passed through unchanged.
        val uniqueDeviceId = deviceIdUtility.getDeviceId(deviceId,  evtavioSettings, advertisingId)
        val platformName = PlatformName.ANDROID
        val platformVersion = android.os.Build.VERSION.RELEASE
        val platformData = Platform(platformName, platformVersion)
        val deviceType = getDeviceType(context)
        val languages = getDeviceLanguages(context)

        return Device(uniqueDeviceId, advertisingId, platformData, deviceType, deviceModel, deviceOrientation, languages, geoLocation, audioData, networkData)
    }

    private suspend fun createLocation(context: Context): Location? {
        if (!evtavioSettings.sendGeoLocation) return null

        try {
            // Any failure here is only logged. The location used below is read from
            // evtavioSettings.geoLocation, not from this call's result.
            locationManager.getGeoLocations(context)
        } catch (_: Exception) {
            amDebug.log("An error occurred while fetching geo points.")
        }

        // After an 80 ms pause, the location is read from evtavioSettings.geoLocation; whatever
        // value is there then is used, possibly an earlier one or null.
        delay(80)

        val locationData = evtavioSettings.geoLocation
        var location: Location? = null

        // Only latitude and longitude are copied into the request's Location.
        if (locationData !== null)
            location = Location(latitude = locationData.latitude, longitude = locationData.longitude)

        return location
    }
}
