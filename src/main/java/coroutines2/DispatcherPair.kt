/*
 * Runs caller blocks on two dispatchers, each limited to one task at a time. `dispatch` and
 * `dispatchWithTimeout` run the block with an AsyncLauncher on the async side and return a
 * ResultHolder at once. The outcome is stored in that holder later, when the block ends.
 * `dispatchMain` runs a plain block on the main side and reports nothing back.
 */
package coroutines2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

open class DispatcherPair(mainDispatcher: CoroutineDispatcher, asyncDispatcher: CoroutineDispatcher) {

    /**
     * With `limitedParallelism(1)`, blocks sent to one side of the pair never run at the same
     * time, though they may run on different threads.
     */
    val mainDispatcher = mainDispatcher.limitedParallelism(1)
    val asyncDispatcher = asyncDispatcher.limitedParallelism(1)

    fun rethrowAssertionError(cause: Throwable?) {
        if (cause is AssertionError) {
            throw cause
        }
    }

    suspend fun <T> runAndSetResult(block: suspend AsyncLauncher.() -> T, result: ResultHolder) {
        val launcher = AsyncLauncher(asyncDispatcher)
        // `runCatching` catches every Throwable from the block, so a thrown error is stored as a
        // failure instead of escaping.
        val data: Result<T> = runCatching { block.invoke(launcher) }
        // An AssertionError is thrown out of the coroutine before `setResult`, so the holder never
        // gets a result for it.
        rethrowAssertionError(data.exceptionOrNull())
        result.setResult(data)
    }

    fun <T> dispatch(block: suspend AsyncLauncher.() -> T): ResultHolder {
        val result = ResultHolder()
        // Each call builds a new, unrelated scope, so no outside scope cancels this coroutine.
        asyncDispatcher.scope().launch {
            runAndSetResult(block, result)
        }
        return result
    }

    fun dispatchMain(block: () -> Unit) {
        mainDispatcher.scope().launch {
            block()
        }
    }

    fun <T> dispatchWithTimeout(timeout: Long, block: suspend AsyncLauncher.() -> T): ResultHolder {
        val result = ResultHolder()
        asyncDispatcher.scope().launch {
            // The timeout is in milliseconds. Suppose the block is suspended when time runs out:
            // its CancellationException is caught by `runCatching` and delivered as a failure.
            withTimeoutOrNull(timeout) {
                // Never resumed: waits until the timeout cancels it, which also cancels the launched block.
                suspendCancellableCoroutine<Unit> { c ->
                    val job = launch { runAndSetResult(block, result) }
                    c.invokeOnCancellation { job.cancel() }
                }
            }
        }
        return result
    }
}
