/*
 * Logging-only error callback passed to the task scheduler by onAdLoadFailed's delayed reload.
 */
package mediation.max.interstitial

import util.Logger2

val RetryLoadErrorHandler: (Exception) -> Unit = {
    Logger2.e("Mediation: Max:", "Could not schedule retrying load", it)
}
