/*
 * Listeners called with each tracking event the manager fires.
 */
package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.enums.TrackingEvent

internal interface ITrackingEventManager {
    var onTrackingEventFired: MutableList<(TrackingEvent) -> Unit>
}
