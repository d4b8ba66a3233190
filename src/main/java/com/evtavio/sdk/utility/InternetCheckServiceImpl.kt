/*
 * Reports whether the device's active network can actually carry internet traffic, using its
 * capabilities from the connectivity service. A missing service, no active network or no
 * capability set each yield false.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

internal class InternetCheckServiceImpl(private val context: Context) : InternetCheckService {
    override fun isConnected(): Boolean {
        val connectivityManager =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false

        // Both flags are required, because a network can claim internet capability before the
        // system has validated that it really reaches the internet.
        return activeNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                activeNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
