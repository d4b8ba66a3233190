/*
 * Holds a callback and an error so the onError call can be passed around and run later.
 */
package app.fetch

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error

class ErrorNotifier(
    val callback: IResponseCallback<*, Error, *>,
    val error: Error
) : () -> Unit {
    override fun invoke() {
        callback.onError(error)
    }
}
