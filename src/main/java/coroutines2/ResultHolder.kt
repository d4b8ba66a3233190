/*
 * Stores one Result and hands it to at most one pending success callback and one pending failure
 * callback. A callback registered before the result arrives runs later on the thread that calls
 * `setResult`. One registered afterwards runs at once on the caller's thread. The lock only guards
 * the fields, and callbacks always run outside it.
 */
package coroutines2

class ResultHolder {

    private var onFailureBlock: ((Throwable) -> Unit)? = null
    private var onSuccessBlock: ((Any?) -> Unit)? = null
    private var result: Result<Any?>? = null

    /**
     * Registering again before a result arrives replaces the earlier pending block. `also` returns
     * this holder so that calls can be chained.
     */
    fun onFailure(block: (Throwable) -> Unit) = also {
        val value = synchronized(this) {
            result.also { if (it == null) onFailureBlock = block }
        }
        if (value != null) {
            value.exceptionOrNull()?.let { block(it) }
        }
    }

    fun onSuccess(block: (Any?) -> Unit) = also {
        val value = synchronized(this) {
            result.also { if (it == null) onSuccessBlock = block }
        }
        if (value != null) {
            if (value.isSuccess) {
                block(value.getOrNull())
            }
        }
    }

    internal fun setResult(value: Result<Any?>) {
        // Pending blocks are taken and cleared under the lock, so each runs at most once. A later
        // `setResult` replaces the stored value but fires nothing already taken.
        val (failureBlock, successBlock) = synchronized(this) {
            result = value
            (onFailureBlock to onSuccessBlock).also {
                onFailureBlock = null
                onSuccessBlock = null
            }
        }
        failureBlock?.let { block ->
            value.exceptionOrNull()?.let { block(it) }
        }
        successBlock?.let { block ->
            if (value.isSuccess) {
                block(value.getOrNull())
            }
        }
    }
}
