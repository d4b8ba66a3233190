/*
 * Shared app-open state: puzzle gap, tracking sample and post-pause screen.
 */
package app.appopen

class MediationData {
    var appOpenPuzzleGap = 0
    var appOpenTrackingFlag = -1 // -1(default),0,1
    var appOpenTrackingFraction = 0.0
    var screenAfterAppPause = ""
}
