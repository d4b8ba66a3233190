/*
 * Starts a block on a new supervisor scope over the given dispatcher and returns its Deferred
 * wrapped in a DeferredHandle.
 */
package coroutines2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class AsyncLauncher(val asyncDispatcher: CoroutineDispatcher) {

    fun <T> async(block: suspend () -> T): DeferredHandle {
        val job: Deferred<T> = asyncDispatcher.scope().async { block() }
        return DeferredHandle(job)
    }
}
