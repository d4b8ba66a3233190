package com.evtavio.sdk.services

import android.content.Context
import android.webkit.WebSettings
import com.evtavio.sdk.interfaces.utility.IAMDebug

/**
 * The browser's user agent, which the SDK's requests carry; the JVM's http.agent, or none, when
 * there is no WebView.
 */
object WebUserAgentProvider {
    fun getWebUserAgent(context: Context, amDebug: IAMDebug): String = try {
        WebSettings.getDefaultUserAgent(context)
    } catch (e: Exception) {
        amDebug.log("Failed to read the web user agent: ${e.message}")
        System.getProperty("http.agent") ?: ""
    }
}
