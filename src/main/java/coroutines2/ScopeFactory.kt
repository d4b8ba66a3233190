/*
 * Builds a new scope on each call, with its own SupervisorJob, so one child's failure does not
 * cancel its siblings.
 */
package coroutines2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

fun CoroutineDispatcher.scope(): CoroutineScope =
    CoroutineScope(SupervisorJob() + this)
