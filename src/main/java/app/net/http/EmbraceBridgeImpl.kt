/*
 * Forwards each EmbraceBridge call unchanged: start state, SDK time and traceparent generation go
 * to the Embrace singleton, while request recording, span-forwarding and body-capture checks and
 * internal error logging go to the platform's internal interface.
 */
package app.net.http

import app.platform.InternalInterface
import app.platform.Platform
import io.embrace.android.embracesdk.Embrace
import io.embrace.android.embracesdk.network.EmbraceNetworkRequest
import java.nio.charset.CharacterCodingException

class EmbraceBridgeImpl: EmbraceBridge {

    /**
     * Fetched through getInstance on every access rather than stored once.
     */
    private val embraceInstance: Embrace
        get() = Embrace.getInstance()

    /**
     * Throws IllegalStateException when the platform returns no internal interface, so calls
     * routed here fail instead of passing null on.
     */
    private val internalInterface: InternalInterface
        get() = checkNotNull(Platform.getInstance().getInternalInterface())

    override fun isStarted(): Boolean {
        return embraceInstance.isStarted
    }

    override fun getSdkCurrentTimeMs(): Long {
        return embraceInstance.getSdkCurrentTimeMs()
    }

    @Throws(CharacterCodingException::class)
    override fun recordNetworkRequest(embraceNetworkRequest: EmbraceNetworkRequest) {
        internalInterface.recordNetworkRequest(embraceNetworkRequest)
    }

    override fun isNetworkSpanForwardingEnabled(): Boolean {
        return internalInterface.isNetworkSpanForwardingEnabled
    }

    override fun generateW3cTraceparent(): String? {
        return embraceInstance.generateW3cTraceparent()
    }

    override fun shouldCaptureNetworkBody(url: String, method: String): Boolean {
        return internalInterface.shouldCaptureNetworkBody(url, method)
    }

    override fun logInternalError(error: Throwable) {
        internalInterface.logInternalError(error)
    }
}
