package coroutines2

class ResultHolder {

    private var onFailureBlock: ((Throwable) -> Unit)? = null
    private var onSuccessBlock: ((Any?) -> Unit)? = null
    private var result: Result<Any?>? = null

    /**
     * Returns this holder for chaining. Registering again before the result arrives replaces the
     * pending callback.
     */
    fun onFailure(block: (Throwable) -> Unit) = also {
        val value = result
        if (value != null) {
            value.exceptionOrNull()?.let { block(it) }
        } else onFailureBlock = block
    }

    fun onSuccess(block: (Any?) -> Unit) = also {
        val value = result
        if (value != null) {
            if (value.isSuccess) {
                block(value.getOrNull())
            }
        } else onSuccessBlock = block
    }

    internal fun setResult(value: Result<Any?>) {
        result = value
        // Each callback is cleared before it is invoked, so it fires at most once.
        onFailureBlock?.let { block ->
            onFailureBlock = null
            value.exceptionOrNull()?.let { block(it) }
        }
        onSuccessBlock?.let { block ->
            onSuccessBlock = null
            if (value.isSuccess) {
                block(value.getOrNull())
            }
        }
    }
}
