/*
 * Holds one started OM ad session together with its ad and media event objects, and maps
 * TrackingEvent values onto OM calls. The impression is posted to the main looper after the
 * configured delay. Start passes the ad duration as a float. Unhandled events and a non-positive
 * duration throw to the caller.
 */
package com.evtavio.sdk.services.openmeasurement.util

import android.os.Handler
import android.os.Looper

import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.iab.omid.library.audiomob.adsession.AdEvents
import com.iab.omid.library.audiomob.adsession.AdSession
import com.iab.omid.library.audiomob.adsession.media.InteractionType
import com.iab.omid.library.audiomob.adsession.media.MediaEvents
import com.iab.omid.library.audiomob.adsession.media.VastProperties

internal class MeasurementSession(private val adSession: AdSession, private val adDuration: Long, private val delayInMills: Long, private val amDebug: IAMDebug) {
    /**
     * Both event objects are created in the constructor, which runs before startAdSession in
     * executeStartMeasurement.
     */
    private var mediaEvents: MediaEvents = MediaEvents.createMediaEvents(adSession)
    private var adEvents: AdEvents = AdEvents.createAdEvents(adSession)

    fun adEventsLoaded(vastProps: VastProperties) {
        this.adEvents.loaded(vastProps)
    }

    fun finishAdSession() {
        adSession.finish()
    }

    fun recordEvent(trackingEvent: TrackingEvent) {
        when (trackingEvent) {
            TrackingEvent.Impression -> {
                val handler = Handler(Looper.getMainLooper())
                // Runs later on the main thread, so its errors cannot reach the caller and are
                // logged here instead.
                handler.postDelayed({
                    try {
                        this.adEvents.impressionOccurred()
                    } catch (e: Exception) {
                        amDebug.log("Open Measurement failed to record event (impression): ${e.message}");
                    }
                }, this.delayInMills)
            }
            TrackingEvent.Start -> {
                // Volume is fixed at 1f; for example a duration of 30000 is sent as 30000f, while
                // 0 or -1 throws.
                if (this.adDuration > 0) {
                    this.mediaEvents.start(this.adDuration.toFloat(), 1f)
                } else {
                    throw Exception("Invalid ad duration: $adDuration")
                }
            }
            TrackingEvent.FirstQuartile -> {
                this.mediaEvents.firstQuartile()
            }
            TrackingEvent.Midpoint -> {
                this.mediaEvents.midpoint()
            }
            TrackingEvent.ThirdQuartile -> {
                this.mediaEvents.thirdQuartile()
            }
            TrackingEvent.Complete -> {
                this.mediaEvents.complete()
            }
            TrackingEvent.Pause -> {
                this.mediaEvents.pause()
            }
            TrackingEvent.Resume -> {
                this.mediaEvents.resume()
            }
            TrackingEvent.Skip -> {
                this.mediaEvents.skipped()
            }
            TrackingEvent.Clickthrough -> {
                this.mediaEvents.adUserInteraction(InteractionType.CLICK)
            }
            else -> {
                throw Exception("Invalid tracking event: $trackingEvent");
            }
        }
    }

    fun startAdSession() {
        this.adSession.start();
    }
}
