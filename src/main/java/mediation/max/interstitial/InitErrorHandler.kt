/*
 * Logging-only error callback passed to the task scheduler by scheduleInitializer's delayed
 * initialization attempts.
 */
package mediation.max.interstitial

import util.Logger2

val InitErrorHandler: (Exception) -> Unit = {
    Logger2.e("Mediation: Max:", "Could not schedule interstitial initialization", it)
}
