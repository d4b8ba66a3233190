/*
 * A latitude and longitude pair; a Device's location may be null.
 */
package com.evtavio.sdk.data.requests

data class Location(
    val latitude: Double,
    val longitude: Double
)
