/*
 * A callback that receives the advertising id string once it has been retrieved.
 */
package com.evtavio.sdk.interfaces.utility

interface IAdvertisingIdClientCallback {
    fun onAdvertisingIdRetrieve(advertisingId: String)
}
