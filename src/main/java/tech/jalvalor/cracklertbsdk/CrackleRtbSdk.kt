/*
 * Process-wide SDK state. init starts SdkInitializer with a callback that wraps the listener and
 * context. isInitialized reports the initialized flag, and setCoppa stores a consent value in
 * coppaConsent.
 */
package tech.jalvalor.cracklertbsdk

import callbacks.SdkInitCallback

import bidding.SdkInitializer

import android.content.Context

import androidx.annotation.Keep

import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbSdkInitListener

object CrackleRtbSdk {

    internal var coppaConsent: Int = 0

    // Set by the init callback once initialization has completed
    internal var initialized = false

    @Keep
    fun init(context: Context, appId: String, listener: CrackleRtbSdkInitListener) {
        // Any Throwable from initialize is swallowed, so on that path nothing is reported to the
        // listener from here.
        try {
            SdkInitializer.initialize(
                context = context,
                appId = appId,
                callback = SdkInitCallback(listener, context)
            )
        } catch (_: Throwable) {
        }
    }

    @Keep
    fun isInitialized(): Boolean {
        var status = false
        try {
            status = initialized
        } catch (_: Throwable) {
        }
        return status
    }

    @Keep
    fun setCoppa(consent: Int) {
        coppaConsent = consent
    }
}
