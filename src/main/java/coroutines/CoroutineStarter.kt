/*
 * Starts coroutines so that their first step goes through their context's dispatcher and honours
 * cancellation. The two lambda extensions create the coroutine, while the Continuation extension
 * starts one that already exists. All three hand any exception thrown while starting to a
 * completion through resumeWithException.
 */
@file:OptIn(InternalCoroutinesApi::class)

package coroutines

import kotlin.Result
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

fun <T> (suspend () -> T).startCoroutineCancellable(
    completion: Continuation<T>
) {
    try {
        // Creation skips interception so that intercepted() can wrap the coroutine in its
        // context's dispatcher, and resuming with Unit runs the body from the start.
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}

fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((Throwable) -> Unit)? = null
) {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}

// Dispatches an already created coroutine; a failure while doing so is reported to [failureCompletion].
fun Continuation<Unit>.startCoroutineCancellable(
    failureCompletion: Continuation<*>
) {
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        failureCompletion.resumeWithException(e)
    }
}

// Resumes the continuation with the failure, then rethrows it.
fun Continuation<*>.resumeWithException(e: Throwable) {
    resumeWith(Result.failure(e))
    // So the caller of startCoroutineCancellable still sees the exception after the completion has
    // received it.
    throw e
}
