// Stand-in for the consent SDK (outside code no registry serves): its entry point. No settings
// server is reached: a settings or rule-set id makes it ready at once, with what it has stored.
package app.state

import android.content.Context
import app.errors.SdkError
import com.usercentrics.sdk.UsercentricsOptions

object ConsentSdkCore {
    private var sdk: UsercentricsSdk? = null

    fun initialize(options: UsercentricsOptions, context: Context) {
        sdk = if (options.settingsId.isBlank() && options.ruleSetId.isBlank()) null
        else UsercentricsSdk(context, options.settingsId.ifBlank { options.ruleSetId })
    }

    fun isReady(onSuccess: (ReadyStatus) -> Unit, onFailure: (SdkError) -> Unit) {
        val ready = sdk
        if (ready == null) onFailure(SdkError.create("Not initialised with a settings or rule-set id"))
        else onSuccess(ReadyStatus(ready.shouldCollectConsent()))
    }

    fun getInstance(): UsercentricsSdk = sdk ?: throw IllegalStateException("Not initialised")
}
