package tracking

import kotlinx.coroutines.CoroutineScope

// Wraps a suspending block into a coroutine body that just runs it
internal fun <T> suspendBlock(block: suspend () -> T): suspend CoroutineScope.() -> T = { block() }
