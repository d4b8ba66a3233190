package callbacks

import android.content.Context
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbSdkInitListener

/** Marks the RTB SDK initialised when its back end accepts the app, and tells the app. */
class SdkInitCallback(private val listener: CrackleRtbSdkInitListener, private val context: Context) {
    fun onSuccess() {
        CrackleRtbSdk.initialized = true
        listener.onInitSuccess()
    }

    fun onFailure(error: AdError) = listener.onInitFailed(error)
}
