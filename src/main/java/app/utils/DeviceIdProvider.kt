package app.utils

import android.content.Context
import android.provider.Settings
import crux.GameBridge

internal object DeviceIdProvider {
    /**
     * Returns the Android ID (ANDROID_ID) of this device,
     * or an empty string when no application context is available.
     */
    fun androidId(): String {
        // The shared context is filled lazily from GameBridge; a value that is not a Context
        // leaves it null.
        if (AppContextHolder.context == null) {
            AppContextHolder.context = GameBridge.instance.context as? Context
        }
        val context = AppContextHolder.context ?: return ""
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
