/*
 * Wraps the Open Measurement SDK for audio ad playback: start activates the SDK once and keeps the
 * version string, registerVerificationNode queues verification vendors, startMeasurement builds an
 * ad session from those queued nodes and keeps it as the current MeasurementSession, recordEvent
 * forwards events to it by index, and stopMeasurement finishes it. Calls must come in that order,
 * since measurement needs a successful start and events need a current session. The public methods
 * log failures and return false rather than throw; registerVerificationNode is the exception and
 * can rethrow. The verification node list and current session are shared state that
 * stopMeasurement resets.
 */
package com.evtavio.sdk.services.openmeasurement

import android.content.Context
import android.view.View

import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.VerificationNode
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.services.openmeasurement.util.AdSessionFactory
import com.evtavio.sdk.services.openmeasurement.util.MeasurementSession
import com.iab.omid.library.audiomob.Omid
import com.iab.omid.library.audiomob.adsession.media.Position
import com.iab.omid.library.audiomob.adsession.media.VastProperties

class OpenMeasurementService(context: Context, private val amDebug: IAMDebug) {
    /**
     * Set to true only after Omid reports itself active, and never set back to false.
     */
    private var isStarted: Boolean = false
    private var applicationContext: Context = context
    /**
     * Accumulates across calls until stopMeasurement clears it, so every node registered before
     * startMeasurement goes into that session.
     */
    private var verificationNodes: MutableList<VerificationNode> = mutableListOf()
    /**
     * Null before the first successful startMeasurement and again after stopMeasurement.
     */
    private var measurementSession: MeasurementSession? = null
    /**
     * Passed to AdSessionFactory as the partner version.
     */
    private var evtavioVersion: String? = null

    /**
     * Throws if start has not succeeded, or if the SDK has since stopped reporting itself active.
     */
    private fun checkStarted() {
        if (!isStarted) throw Exception("Not started.")
        if (!Omid.isActive()) throw Exception("Omid is not active.")
    }

    fun registerVerificationNode(vendor: String, resource: String, parameters: String?) {
        try {
            // Only logs; the node is still queued, so nodes can be registered before start.
            if (!isStarted) {
                amDebug.log("OMIDExamplecorpSDK is not activated.")
            }

            val verificationNode = VerificationNode(vendor, resource, parameters)
            verificationNodes.add(verificationNode)
        } catch (e: Exception) {
            amDebug.log("Failed to register verification node: $e")
            throw Exception("OM SDK failed to activate: ${e.message}")
        }
    }

    fun start(version: String?): Boolean {
        return try {
            // A second call returns true without activating again, because executeStart would
            // throw on an already started instance.
            if (isStarted) {
                return true;
            }

            executeStart(version)
            true
        } catch (e: Exception) {
            amDebug.log("Open Measurement start runnable failed: ${e.message}")
            false
        }
    }

    fun startMeasurement(
        duration: Long,
        skipOffset: Long,
        isSkippable: Boolean,
        view: View?,
        impressionDelay: Long,
        skipButton: View?,
        countdownText: View?,
        adProgressBar: View?,
        reportButton: View?,
        infoIcon: View?,
        contentLoaded: Boolean,
        muteIcon: View?,
        unmuteIcon: View?
    ): Boolean {
        return try {
            // This is the check whose failure yields false; executeStartMeasurement repeats it.
            checkStarted()
            // executeStartMeasurement logs its own errors and does not rethrow, so once
            // checkStarted passes this returns true.
            executeStartMeasurement(duration, skipOffset, isSkippable, view, impressionDelay, skipButton, countdownText, adProgressBar, reportButton, infoIcon, contentLoaded, muteIcon, unmuteIcon)
            true
        } catch (e: Exception) {
            amDebug.log("Open Measurement start measurement runnable failed: ${e.message}")
            false
        }
    }

    fun stopMeasurement(): Boolean {
        return try {
            // executeStopMeasurement catches its own errors, so this returns true even when there
            // was no session.
            executeStopMeasurement()
            true
        } catch (e: Exception) {
            amDebug.log("Open Measurement stop measurement runnable failed: ${e.message}")
            false
        }
    }

    fun recordEvent(event: Int): Boolean {
        return try {
            executeRecordEvent(event)
            true
        } catch (e: Exception) {
            amDebug.log("Open Measurement record event runnable failed: ${e.message}")
            false
        }
    }

    /**
     * Rejects a repeat start or a null or empty version before touching the SDK; any failure is
     * logged and rethrown so start can return false.
     */
    private fun executeStart(version: String?) {
        try {
            if (isStarted) {
                throw Exception("Already started.")
            }

            if (version == null) {
                throw Exception("Version is null.")
            }

            if (version.isEmpty()) {
                throw Exception("Version is empty.")
            }

            evtavioVersion = version

            Omid.activate(applicationContext)

            if (!Omid.isActive()) throw Exception("Omid didn't activate.")

            isStarted = true
            amDebug.log("Open Measurement started (SDK: $version).")
        } catch (e: Exception) {
            amDebug.log("Open Measurement failed to start: OM SDK failed to activate: ${e.message}")
            throw e
        }
    }

    private fun executeStartMeasurement(
        duration: Long,
        skipOffset: Long,
        isSkippable: Boolean,
        view: View?,
        impressionDelay: Long,
        skipButton: View?,
        countdownText: View?,
        adProgressBar: View?,
        reportButton: View?,
        infoIcon: View?,
        contentLoaded: Boolean,
        muteIcon: View?,
        unmuteIcon: View?
    ) {
        try {
            checkStarted()

            // Only zero is rejected here; a negative duration passes and later makes the Start
            // event throw in MeasurementSession.
            if (duration == 0L) {
                throw Exception("duration is invalid: $duration.")
            }

            // Passes null for customReferenceData and the queued verification nodes.
            val adSession = AdSessionFactory.getNativeAdSession(applicationContext, null, verificationNodes, evtavioVersion, view, skipButton, countdownText, adProgressBar, reportButton, infoIcon, contentLoaded, amDebug, muteIcon, unmuteIcon)

            val measurementSession = MeasurementSession(adSession, duration, impressionDelay, amDebug)
            measurementSession.startAdSession()
            // skipOffset is converted to a float; both variants mark the media as autoplay with a
            // standalone position.
            val vastProperties = if (isSkippable) {
                VastProperties.createVastPropertiesForSkippableMedia(
                    skipOffset.toFloat(),
                    true,
                    Position.STANDALONE
                )
            } else {

                VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE)
            }

            // The loaded event is sent before the session is kept; if any earlier step throws, the
            // field keeps its previous value.
            measurementSession.adEventsLoaded(vastProperties)

            this.measurementSession = measurementSession
            amDebug.log("Open Measurement ad session started.")

        } catch (e: Exception) {
            amDebug.log("Open Measurement failed to start measuring ad session: ${e.message}")
        }
    }

    private fun executeStopMeasurement() {
        try {
            // finishAdSession returns Unit, so the elvis throw runs only when there is no current
            // session.
            this.measurementSession?.finishAdSession()
                ?: throw Exception("No active measurement session.")
            this.measurementSession = null

            // Cleared so the next measurement starts with no verification nodes until new ones are
            // registered.
            verificationNodes.clear()
            amDebug.log("Open Measurement ad session finished.")
        } catch (e: Exception) {
            amDebug.log("Open Measurement failed to finish ad session: ${e.message}")
        }
    }

    private fun executeRecordEvent(event: Int) {
        try {
            // The int is an index into TrackingEvent's declaration order; a negative or too large
            // value throws here and is logged.
            val trackingEvent = TrackingEvent.entries[event]

            this.measurementSession?.recordEvent(trackingEvent)
                ?: throw Exception("No active measurement session.")
            amDebug.log("Open Measurement $trackingEvent event recorded.")
        } catch (e: Exception) {
            amDebug.log("Open Measurement failed to record event ($event): ${e.message}")
        }
    }
}
