/*
 * Shared error callback that ignores the error, used as AuthResultHandler's default onError.
 */
package session

import com.welsavel.ignite.cl.aidl.client.models.error.Error

object NoOpErrorAction: (Error) -> Unit {
    override fun invoke(error: Error) { /* no-op */ }
}
