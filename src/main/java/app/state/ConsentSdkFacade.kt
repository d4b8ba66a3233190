/*
 * Static entry points that forward setup, readiness checks and instance lookup to ConsentSdkCore;
 * initialize hands over the application context rather than the caller's own context.
 */
package app.state

import android.content.Context
import app.errors.SdkError
import com.usercentrics.sdk.UsercentricsOptions

internal object ConsentSdkFacade {
    @JvmStatic
    fun initialize(context: Context, options: UsercentricsOptions) {
        ConsentSdkCore.initialize(options, context.applicationContext)
    }

    @JvmStatic
    fun isReady(onSuccess: (ReadyStatus) -> Unit, onFailure: (SdkError) -> Unit) {
        ConsentSdkCore.isReady(onSuccess, onFailure)
    }

    @JvmStatic
    val instance: UsercentricsSdk
        get() = ConsentSdkCore.getInstance()
}
