/*
 * Reads the device's ANDROID_ID from secure settings. getDeviceId returns null when the lookup
 * throws and logs the message through the given logger; otherwise it returns whatever the resolver
 * yields.
 */
package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.evtavio.sdk.interfaces.utility.IAMDebug

internal class DeviceSettingsUtils {

    @SuppressLint("HardwareIds")
    internal fun getDeviceId(context: Context, amDebug: IAMDebug): String? {
        var androidId: String? = null
        try {
            androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        } catch (e: Exception) {
            amDebug.log("An error occurred while fetching device id: ${e.message}")
        }
        return androidId
    }
}
