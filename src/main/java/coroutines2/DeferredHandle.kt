/*
 * Wraps a Deferred of any result type so that callers can suspend for its value.
 */
package coroutines2

import kotlinx.coroutines.Deferred

class DeferredHandle(val job: Deferred<Any?>) {

    suspend fun await(): Any? = job.await()
}
