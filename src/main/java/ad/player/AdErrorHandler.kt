/*
 * Turns numeric ad-request status codes into failure notifications and reporter events, and logs
 * codes with optional status text. handleAdErrors matches the code against five ApiStatusCodes
 * constants, tells the plugin the failure by name, then reports an AdEvent on the main dispatcher;
 * handleErrors only writes a debug log line.
 */
package ad.player

import ads.events.AdEventReporter
import ads.model.AdEvent
import ads.types.AdStatus
import api.status.AdHelper
import api.status.ApiStatusCodes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdErrorHandler {
    /**
     * A manager created per handler instance; every matched code in handleAdErrors is forwarded to
     * it by name.
     */
    var plugin = EvtavioAdManager()

    /**
     * The code arrives in timeRemaining; a value matching none of the five constants falls through
     * the when and does nothing. The plugin call runs synchronously, while each report is launched
     * in a new main-dispatcher scope and the method returns without waiting for it.
     */
    fun handleAdErrors(timeRemaining: Int, errorStatus: String?) {
        when {
            // Frequency cap reached
            timeRemaining == ApiStatusCodes.FREQUENCY_CAP_REACHED -> {
                plugin.notifyAdRequestFailed("FREQUENCY_CAP_REACHED")

                CoroutineScope(Dispatchers.Main).launch {
                    AdEventReporter.frequencyCapReached(
                        AdEvent(status = AdStatus.FREQUENCY_CAP_REACHED)
                    )
                }
            }

            // No ad available
            timeRemaining == ApiStatusCodes.NO_AD_AVAILABLE -> {
                plugin.notifyAdRequestFailed("NO_AD_AVAILABLE")

                CoroutineScope(Dispatchers.Main).launch {
                    AdEventReporter.noAdAvailable(
                        AdEvent(status = AdStatus.NO_AD_AVAILABLE)
                    )
                }
            }

            // Incorrect API
            timeRemaining == ApiStatusCodes.INCORRECT_API -> {
                plugin.notifyAdRequestFailed("INCORRECT_API")

                CoroutineScope(Dispatchers.Main).launch {
                    // Incorrect API, invalid request body and ad not found all report the same
                    // generic FAILED status; only the string sent to the plugin tells them apart.
                    AdEventReporter.failed(
                        AdEvent(status = AdStatus.FAILED)
                    )
                }
            }

            // Invalid request body
            timeRemaining == ApiStatusCodes.INVALID_REQUEST_BODY -> {
                plugin.notifyAdRequestFailed("INVALID_REQUEST_BODY")

                CoroutineScope(Dispatchers.Main).launch {
                    AdEventReporter.failed(
                        AdEvent(status = AdStatus.FAILED)
                    )
                }
            }

            // Ad not found
            timeRemaining == ApiStatusCodes.AD_NOT_FOUND -> {
                plugin.notifyAdRequestFailed("AD_NOT_FOUND")

                CoroutineScope(Dispatchers.Main).launch {
                    AdEventReporter.failed(
                        AdEvent(status = AdStatus.FAILED)
                    )
                }
            }
        }
    }


    /**
     * Logs code 404 with status "Not Found" as "404 - Not Found"; with a null or empty status the
     * line is just "404".
     */
    fun handleErrors(timeRemaining: Int, errorStatus: String?) {
        if (!errorStatus.isNullOrEmpty()) {
            AdHelper.debugLogs(AdHelper.ERROR_LOG, "$timeRemaining - $errorStatus")
        } else {
            AdHelper.debugLogs(AdHelper.ERROR_LOG, "$timeRemaining")
        }
    }

}
