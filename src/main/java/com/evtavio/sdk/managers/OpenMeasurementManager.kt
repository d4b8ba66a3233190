/*
 * Bridges the SDK's tracking and banner events to OpenMeasurementService. Construction registers
 * two listeners and starts the service on the main thread. A displayed banner whose ad has
 * verification nodes registers those nodes, starts measurement and then replays queued events.
 * Tracking events are filtered to the OM set, queued while measurement has not begun, and recorded
 * directly once it has. isOMStarted and isOMMeasuring gate every step, and failures are logged and
 * recorded through ErrorHandler rather than thrown.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.exceptions.EvtavioOpenMeasurementException
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.services.openmeasurement.OpenMeasurementService

internal class OpenMeasurementManager(
    private var context: Context,
    private val logger: IAMDebug,
    private val trackingEventManager: TrackingEventManager,
    private val openMeasurementService: OpenMeasurementService = OpenMeasurementService(context, logger),
    private val sessionRepository: SessionRepository,
    private val uiManager: UiManager,
    private val errorHandler: ErrorHandler,
    private val sdkVersion: String
) {
    private val evtavioExceptions = "Evtavio Exception Manager:"

    /**
     * isOMMeasuring is true between a successful start and a successful stop. isOMStarted is set
     * only by initializeOM and stays false if the service fails to start.
     */
    private var isOMMeasuring = false
    private var isOMStarted = false

    /**
     * Last ad passed to startMeasurement; its id tags recorded errors and is null until a banner
     * with verification nodes appears.
     */
    private var audioAd: InternalAudioAd? = null

    // Events fired before measurement starts are queued and replayed once it does
    private val pendingEvents = mutableListOf<TrackingEvent>()

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Held in a field so unsubscribeCallbacks removes the same lambda instance that init added.
     */
    private var initiateEventRecording: (TrackingEvent) -> Unit = { recordEvents(it) }

    private fun initializeOM() {
        // When this is posted from another thread, isOMStarted stays false until it runs, so
        // recordEvents drops events that arrive in between.
        runOnMainThread {
            try {
                isOMStarted = openMeasurementService.start(sdkVersion)

                if (!isOMStarted) {
                    val errorMessage = "Failed to start Evtavio Open Measurement due to an error."

                    logger.log(errorMessage)

                    // Thrown only to reach the catch below; isOMStarted remains false, so later
                    // measurement and recording do nothing.
                    throw EvtavioOpenMeasurementException(errorMessage)
                }
            } catch (e: Exception) {
                logger.log("$evtavioExceptions ${e.message}")
                errorHandler.recordError(
                    UnknownError(
                        message = "Failed to initialize OM ${e.message}"
                    )
                )
            }
        }
    }

    /**
     * Only these ten events are sent to OM; recordEvents ignores every other TrackingEvent.
     */
    private fun isOMEvent(trackingEvent: TrackingEvent): Boolean {
        return when (trackingEvent) {
            TrackingEvent.Impression, TrackingEvent.Start, TrackingEvent.FirstQuartile,
            TrackingEvent.Midpoint, TrackingEvent.ThirdQuartile, TrackingEvent.Complete,
            TrackingEvent.Pause, TrackingEvent.Resume, TrackingEvent.Skip, TrackingEvent.Clickthrough -> {
                true
            }
            else -> {
                false
            }
        }
    }

    private fun processPendingEvents() {
        if (pendingEvents.isEmpty()) return

        // The queue is copied and cleared before replay, so no queued event is sent twice.
        val eventsSnapshot = pendingEvents.toList()
        pendingEvents.clear()

        eventsSnapshot.forEach { event ->
            try {
                // A false result is only logged, whereas recordEvents records it as an error; an
                // exception is recorded and replay moves on to the next event.
                if (!openMeasurementService.recordEvent(event.intValue)) {
                    logger.log("Failed to record queued event: $event")
                }
            } catch (e: Exception) {
                errorHandler.recordError(
                    UnknownError(
                        message = "Failed to stop OM measuring ${e.message}"
                    ),
                    audioAd?.id
                )
                logger.log("$evtavioExceptions ${e.message}")
            }
        }
    }

    private fun runOnMainThread(action: () -> Unit) {
        // Runs inline on the main thread; from other threads the action is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.invoke()
        } else {
            mainHandler.post { action.invoke() }
        }
    }

    private val bannerDisplayedListener: (
        contentLoaded: Boolean,
        view: View?,
        ad: InternalAudioAd?,
        skipButton: View?,
        countdownText: View?,
        adProgressBar: View?,
        reportButton: View?,
        infoIcon: View?,
        muteIcon: View?,
        unmuteIcon: View?
    ) -> Unit = { contentLoaded, view, ad, skipButton, countdownText, adProgressBar, reportButton,
                  infoIcon, muteIcon, unmuteIcon ->
        if (ad != null && ad.verification.nodes.isNotEmpty()) {
            // A null ad or an ad without verification nodes never starts measurement, so its
            // queued OM events stay in pendingEvents.
            startMeasurement(
                ad, view, skipButton, countdownText, adProgressBar,
                reportButton, infoIcon, contentLoaded, muteIcon, unmuteIcon
            )
        }
    }

    /**
     * The listeners are added before initializeOM, so a banner or an event can arrive before
     * isOMStarted is true.
     */
    init {
        trackingEventManager.onTrackingEventFired.add(initiateEventRecording)
        uiManager.onBannerDisplayed.add(bannerDisplayedListener)
        initializeOM()
    }

    private fun startMeasurement(

        ad: InternalAudioAd,
        view: View?,
        skipButton: View?,
        countdownText: View?,
        adProgressBar: View?,
        reportButton: View?,
        infoIcon: View?,
        contentLoaded: Boolean,
        muteIcon: View?,
        unmuteIcon: View?
    ) {
        runOnMainThread {
            val duration = ad.creative.duration
            // Stored before the checks, so a start that is rejected still replaces the ad whose id
            // tags later errors.
            audioAd = ad

            // A second banner during measurement is only logged, and the running session
            // continues.
            if (isOMMeasuring) {
                logger.log("Can't start OM measurement, measurement already in progress.")
            } else if (isOMStarted) {
                try {
                    ad.verification.nodes.forEach { node ->
                        openMeasurementService.registerVerificationNode(
                            node.vendor,
                            node.resource,
                            node.parameters
                        )
                    }

                    // Passes the creative duration, skip delay and skippable flag, the ad view and
                    // each control view, and the session's omImpressionDelay converted to Long.
                    isOMMeasuring = openMeasurementService.startMeasurement(
                        duration, ad.features.skip.delay, ad.isSkippable(),
                        view, sessionRepository.omImpressionDelay.toLong(), skipButton, countdownText,
                        adProgressBar, reportButton, infoIcon, contentLoaded,
                        muteIcon, unmuteIcon
                    )

                    if (!isOMMeasuring) {
                        val errorMessage =
                            "Failed to start Evtavio Open Measurement measuring due to an error."

                        throw EvtavioOpenMeasurementException(errorMessage)
                    }
                    // Queued events such as an early Impression are replayed only after the
                    // session exists, in the order they fired.
                    processPendingEvents()

                } catch (e: Exception) {
                    logger.log("$evtavioExceptions ${e.message}")
                    errorHandler.recordError(
                        UnknownError(
                            message = "Failed to start OM measuring ${e.message}"
                        ),
                        ad.id
                    )
                }
            }
        }
    }

    internal fun recordEvents(event: TrackingEvent) {
        // Events that arrive before OM started are dropped rather than queued.
        if (!isOMStarted || !isOMEvent(event)) return
        if (!isOMMeasuring) {
            // For example, a Start fired before the banner displays waits here until
            // startMeasurement succeeds.
            pendingEvents.add(event)
            return
        }

        runOnMainThread {
            try {
                if (!openMeasurementService.recordEvent(event.intValue)) {
                    val errorMessage =
                        "Failed to record Evtavio Open Measurement event $event due to an error."

                    throw EvtavioOpenMeasurementException(errorMessage)
                }
            } catch (e: Exception) {
                errorHandler.recordError(
                    UnknownError(
                        message = "Failed to record OM measuring ${e.message}"
                    ),
                    audioAd?.id
                )
                logger.log("$evtavioExceptions ${e.message}")
            }
        }
    }


    /**
     * pendingEvents is not touched here, so after a stop, OM events queue again until the next
     * measured banner.
     */
    internal fun stopMeasurement() {
        if (!isOMStarted || !isOMMeasuring) return

        runOnMainThread {
            try {
                // The service returns true on success, so the negation leaves isOMMeasuring false
                // after a clean stop and true after a failed one, which keeps events being
                // recorded directly.
                isOMMeasuring = !openMeasurementService.stopMeasurement()

                if (isOMMeasuring) {
                    val errorMessage =
                        "Failed to stop Evtavio Open Measurement measuring due to an error."

                    throw EvtavioOpenMeasurementException(errorMessage)
                }
            } catch (e: Exception) {
                logger.log("$evtavioExceptions ${e.message}")
                errorHandler.recordError(
                    UnknownError(
                        message = "Failed to stop Evtavio Open Measurement measuring  ${e.message}"
                    ),
                    audioAd?.id
                )
            }
        }
    }

    /**
     * Removes both the tracking-event listener and the banner listener registered in init.
     */
    fun unsubscribeCallbacks() {
        trackingEventManager.onTrackingEventFired.remove(initiateEventRecording)
        uiManager.onBannerDisplayed.remove(bannerDisplayedListener)
    }
}
