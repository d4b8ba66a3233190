/*
 * Gathers geolocation from a context, with a mutable sendGeoLocation switch.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context

interface ILocationManager {
    var sendGeoLocation: Boolean
    fun getGeoLocations(context: Context)
}
