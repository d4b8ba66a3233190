/*
 * Runs block once with scope as its receiver, in the caller's coroutine.
 */
package app.utils

import kotlinx.coroutines.CoroutineScope

internal suspend fun SuspendActionThree(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) {
    block(scope)
}
