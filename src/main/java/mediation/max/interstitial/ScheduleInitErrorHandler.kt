/*
 * Logging-only error callback passed to the task scheduler when initialiseAdUnit queues the next
 * scheduleInitializer.
 */
package mediation.max.interstitial

import util.Logger2

val ScheduleInitErrorHandler: (Exception) -> Unit = {
    Logger2.e("Mediation: Max:", "Could not schedule scheduling initialization", it)
}
