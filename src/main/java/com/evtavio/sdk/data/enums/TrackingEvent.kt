/*
 * Internal tracking events, each pairing a number with a lowercase, underscore-separated name. The
 * numbers run from 0 to 16 in declaration order and match each ordinal, so inserting or reordering
 * entries would break that match.
 */
package com.evtavio.sdk.data.enums

internal enum class TrackingEvent(val intValue: Int, val stringValue: String) {
    Impression(intValue = 0, stringValue = "impression"),
    Start(intValue = 1, stringValue = "start"),
    BannerView(intValue = 2, stringValue = "banner_view"),
    FirstQuartile(intValue = 3, stringValue = "first_quartile"),
    Midpoint(intValue = 4, stringValue = "midpoint"),
    ThirdQuartile(intValue = 5, stringValue = "third_quartile"),
    Complete(intValue = 6, stringValue = "complete"),
    Pause(intValue = 7, stringValue = "pause"),
    Resume(intValue = 8, stringValue = "resume"),
    Skip(intValue = 9, stringValue = "skip"),
    Stopped(intValue = 10, stringValue = "stopped"),
    Clickthrough(intValue = 11, stringValue = "clickthrough"),
    /**
     * Its string, canceled, is not derived from the constant name Cancel.
     */
    Cancel(intValue = 12, stringValue = "canceled"),
    Acknowledged(intValue = 13, stringValue = "acknowledged"),
    AttemptStart(intValue = 14, stringValue = "attempt_start"),
    Muted(intValue = 15, stringValue = "muted"),
    Unmuted(intValue = 16, stringValue = "unmuted")
}
