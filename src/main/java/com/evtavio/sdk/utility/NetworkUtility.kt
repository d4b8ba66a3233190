/*
 * Maps the device's current cellular data technology to a Bandwidth generation. getNetworkTypeName
 * chooses which TelephonyManager value to read based on the OS level, then passes that raw
 * network-type constant to the private mapper. The mapper returns 3G for the pre-LTE technologies
 * it lists, 4G for LTE, 5G for NR, and null for anything else.
 */
package com.evtavio.sdk.utility

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.TelephonyManager
import com.evtavio.sdk.data.requests.Bandwidth
import com.evtavio.sdk.interfaces.utility.INetworkUtility

internal class NetworkUtility : INetworkUtility {
    private val unKnownValue: String = "Unknown"
    private val networkSubType3G: String = "3G"
    private val networkSubType4G: String = "4G"
    private val networkSubType5G: String = "5G"
    private val networkSubType5GNR: String = "5G (NR)"
    private val networkNRString = "NR"
    /**
     * Returns null for unlisted types such as NETWORK_TYPE_UNKNOWN, so callers must handle a
     * missing bandwidth.
     */
    private fun getNetworkTypeString(networkType: Int): Bandwidth? {
        when (networkType) {
            // Every pre-LTE type listed here, including GPRS and EDGE, is reported as 3G, because
            // the mapper has no lower tier.
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPAP ->
                return Bandwidth._3G

            TelephonyManager.NETWORK_TYPE_1xRTT ->
                return Bandwidth._3G

            TelephonyManager.NETWORK_TYPE_LTE ->
                return Bandwidth._4G

            TelephonyManager.NETWORK_TYPE_NR ->
                return Bandwidth._5G

            else ->
                return null;
        }
    }

    /** @noinspection deprecation*/
    @SuppressLint("MissingPermission")
    override fun getNetworkTypeName(telephonyManager: TelephonyManager): Bandwidth? {
       // On Android R and later, dataNetworkType is read. First, a networkSpecifier containing
       // "NR" short-circuits to 5G without looking up the type.
       return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (telephonyManager.networkSpecifier?.contains(networkNRString) == true) {
                Bandwidth._5G
            } else {
                getNetworkTypeString(telephonyManager.dataNetworkType)
            }
        } else {
            getNetworkTypeString(telephonyManager.networkType)
        }
    }
}
