/*
 * Runs block once in the caller's coroutine, passing scope as its argument.
 */
package app.utils

import kotlinx.coroutines.CoroutineScope

internal suspend fun SuspendActionOne(scope: CoroutineScope, block: suspend (CoroutineScope) -> Unit) {
    block(scope)
}
