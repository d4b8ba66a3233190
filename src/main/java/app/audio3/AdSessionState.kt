/*
 * Plain holder of mutable ad-session state: which ad format is showing, request counters, show and
 * close timestamps, and previous-session versus current-session tallies. It has no logic, so
 * callers set and read every field themselves.
 */
package app.audio3

class AdSessionState {
    var isInterstitialView: Boolean = false
    var isRewardedVideoView: Boolean = false
    var isAppOpenView: Boolean = false
    var interstitialGameViewRequestCount: Int = 0
    var rewardedVideoGameViewRequestCount: Int = 0
    var lastInterstitialShowTime: Long = 0L
    var lastInterstitialCloseTime: Long = 0L
    var lastRewardedVideoCloseTime: Long = 0L
    var lastAudioViewTime: Long = 0L
    var lastAudioCloseTime: Long = 0L
    var capRVCount: Int = 0

    /**
     * Previous-session and current-session tallies are independent counters; nothing here copies
     * one set into the other.
     */
    var prevSessionCoinGranted: Int = 0
    var prevSessionRVCapHit: Int = 0
    var prevSessionRVWatched: Int = 0
    var sessionCoinGranted: Int = 0
    var sessionRVCapHit: Int = 0
    var sessionRVWatched: Int = 0

    var lastAdViewName: String = ""
    var lastAdViewTime: Long = 0L
}
