package com.evtavio.sdk.utility

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import com.evtavio.sdk.R
import com.evtavio.sdk.data.requests.Bandwidth
import com.evtavio.sdk.data.requests.Orientation
import com.evtavio.sdk.interfaces.utility.DeviceInformationCollector
import com.evtavio.sdk.interfaces.utility.IAMDebug

/**
 * A class responsible for collecting various information about the Android device.
 *
 * @param context The context of the application.
 * @param amDebug the debug object.
 * @property context The context used to access system services.
 * @property amDebug the debug object to print logs.
 * @property isConnectionWiFi Checks to know if the Wi-Fi is enable
 */
internal class AndroidDeviceInformationCollector(private val context: Context, private val amDebug: IAMDebug, private val networkUtility: NetworkUtility) : DeviceInformationCollector {
    private val unKnownValue = "Unknown"

    /* LOCALS */
    private var isConnectionWiFi = false

    /**
     * Retrieves the carrier name (or network operator name) of the device.
     * Return a localized string as String.
     * @return The carrier name as a string, or "Unknown" if it cannot be retrieved.
     */
    override val carrierName: String?
        get() = try {
            // Return no carrier name if the Wi-Fi is enabled.
            if (isConnectionWiFi) {
                null
            } else {
                // A missing TelephonyManager or an empty operator name both fall back to
                // "Unknown"; null is returned only on the Wi-Fi branch.
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                telephonyManager?.let {
                    val operatorName: String = it.networkOperatorName
                    operatorName.takeIf { name -> name.isNotEmpty() }
                } ?: unKnownValue
            }

        } catch (e: Exception) {
            // Any failure reports "Unknown" rather than null.
            amDebug.log("Failed to retrieve the carrier name: ${e.message}")
            unKnownValue
        }

    /**
     * Retrieves the device model of the device.
     * Return a localized string as String.
     * @return The device model as a string, or "Unknown" if it cannot be retrieved.
     */
    override val deviceModel: String
        get() = try {
            Build.MODEL
        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the device model: ${e.message}")
            unKnownValue
        }

    /**
     * Retrieves the device orientation of the device.
     * @return The device orientation as an Orientation, or PORTRAIT if it cannot be retrieved.
     */
    override val deviceOrientation: Orientation
        get() = try {
            // Orientation is read from the R.bool.is_landscape resource rather than from the
            // display. A missing resource falls through to PORTRAIT in the catch.
            if (context.resources.getBoolean(R.bool.is_landscape)) {
                Orientation.LANDSCAPE
            } else {
                Orientation.PORTRAIT
            }

        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the device orientation: ${e.message}")
            Orientation.PORTRAIT
        }

    /**
     * Retrieves the network type of the device.
     * Return a Bandwidth enum.
     * @return The Network type as a Bandwidth enum, or null if it cannot be retrieved.
     */
    @get:SuppressLint("MissingPermission")
    override val networkType: Bandwidth?
        get() = try {
            // A missing ConnectivityManager or no active network leaves the capabilities null,
            // which gives a null Bandwidth.
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val network = connectivityManager?.activeNetwork
            val networkCapabilities = connectivityManager?.getNetworkCapabilities(network)
            // This is a hard cast: a null TelephonyManager throws here, and the catch returns null
            // even when connected over Wi-Fi.
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            when {
                networkCapabilities != null -> when {
                    // Wi-Fi is checked first, so a network with both transports reports WIFI.
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        Bandwidth.WIFI
                    }

                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> networkUtility.getNetworkTypeName(
                        telephonyManager
                    )

                    else -> null
                }

                else -> null
            }
        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the carrier name: ${e.message}")
            null
        }


}
