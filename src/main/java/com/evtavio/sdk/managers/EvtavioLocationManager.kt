/*
 * Fetches the device location through the fused location provider of Google Play services and
 * stores it in the shared EvtavioSettings. The sendGeoLocation flag, which also lives in those
 * settings, gates every step. getGeoLocations creates the client and asks for the last known
 * location, falling back to a high-accuracy current-location request when that is null. Results
 * arrive later in success listeners, which re-check the flag so nothing is stored once tracking
 * has been turned off.
 */
package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location

import com.evtavio.sdk.interfaces.managers.ILocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource

internal class EvtavioLocationManager(private var evtavioSettings: EvtavioSettings) :
    ILocationManager {
    override var sendGeoLocation: Boolean
        get() = evtavioSettings.sendGeoLocation
        set(value) {
            evtavioSettings.sendGeoLocation = value
            // Turning the flag off clears both the cached and the settings copy; turning it on
            // fetches nothing until getGeoLocations runs.
            if (!value) {
                lastLocation = null
                evtavioSettings.geoLocation = null
            }
        }
    private var lastLocation: Location? = null
    private var client: FusedLocationProviderClient? = null
    override fun getGeoLocations(context: Context) {
        // Early exit if location tracking is disabled
        if (!sendGeoLocation) {
            lastLocation = null
            return
        }

        client = LocationServices.getFusedLocationProviderClient(context)
        getLastKnownLocation()
    }

    @SuppressLint("MissingPermission")
    private fun getLastKnownLocation() {
        // client is assigned only in getGeoLocations, so both helpers depend on that call having
        // run first.
        val client = client!!
        // Only success is handled; a failed task leaves lastLocation and the settings unchanged.
        client.lastLocation.addOnSuccessListener { location ->
            if (!sendGeoLocation) return@addOnSuccessListener
            if (location != null) {
                lastLocation = location
                evtavioSettings.geoLocation = lastLocation
            } else {
                getCurrentLocation()
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun getCurrentLocation() {
        val client = client!!
        val cancellationTokenSource = CancellationTokenSource()
        client.getCurrentLocation(
            LocationRequest.PRIORITY_HIGH_ACCURACY,
            cancellationTokenSource.token
        ).addOnSuccessListener { location ->
            if (location != null && sendGeoLocation) {
                lastLocation = location
                evtavioSettings.geoLocation = lastLocation
            }
        }
    }
}
