/*
 * Reports whether the active network has cellular, Wi-Fi or Ethernet transport, keeping the answer
 * and check time in two fields shared across calls. Calls inside the throttle window skip
 * ConnectivityManager, and any exception yields false.
 */
package app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.core.TimeUtils
import crux.GameBridge

internal object NetworkStatus {
    private var cachedOnline = false
    private var lastCheckTime = 0L

    @SuppressLint("MissingPermission")
    fun isNetworkAvailable(): Boolean {
        return try {
            // Reuse the previous result when checked again shortly after the last check
            val currentTime = TimeUtils.getCurrentTimestamp()
            // The window is 5 units of TimeUtils.getCurrentTimestamp; e.g. a check at 100 and a
            // call at 103 returns cachedOnline unchanged.
            if (currentTime - lastCheckTime < 5L) return cachedOnline
            // Set before querying, so when the context is missing or the query throws, calls
            // within the window still return the previous cachedOnline.
            lastCheckTime = currentTime

            if (AppContextHolder.context == null) {
                AppContextHolder.context = GameBridge.instance.context as? Context
            }
            val context = AppContextHolder.context ?: return false
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            // Null capabilities, e.g. with no active network, give false through the == true
            // comparison.
            cachedOnline = capabilities?.let {
                it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } == true
            cachedOnline
        } catch (_: Exception) {
            false
        }
    }
}
