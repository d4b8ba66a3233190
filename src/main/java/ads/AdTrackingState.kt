/*
 * Keeps one ad's identity fields plus request, load, view and game-view-request counters and
 * timestamps; subclasses supply the identity through the five-argument constructor. Each
 * set*TimeStamp method stamps AdmonAdUtils.currentTimestamp, and the matching getAdTimeSince*
 * getter subtracts that stamp from the current timestamp. A stamp still at 0 means its setter was
 * never called, so call the setter before expecting a real elapsed value. Counters only go up,
 * except retryCount, which resetRetryCount sets back to 0.
 */
package ads

import app.util2.AdmonAdUtils

abstract class AdTrackingState {

    var requestTimeStamp: Long = 0
        private set
    var loadTimeStamp: Long = 0
        private set
    var viewTimeStamp: Long = 0
        private set
    /**
     * Has no getter; it is read only inside getAdTimeSinceGameViewRequest.
     */
    private var gameViewRequestTimeStamp: Long = 0

    var retryCount: Int = 0
        private set
    var requestCount: Int = 0
        private set
    var viewCount: Int = 0
        private set
    var gameViewRequestCount: Int = 0
        private set

    /**
     * Public flag with no writes in this class; callers set and clear it themselves.
     */
    var loadInProgress: Boolean = false

    var loaded: Boolean = false
    var revenue = 0.0
    var name: String = ""
        private set
    var adUnitId: String = ""
    var trackAdType: String = ""
        private set
    /**
     * CPM bounds are kept as strings, defaulting to "0.0", not as numbers.
     */
    var cpmCeil: String = "0.0"
    var cpmFloor: String = "0.0"
    var loadedNetwork: String = ""
    var mediationAdType: Int = 0
        private set
    var interpretedAdType: Int = 0

    /**
     * Can't call super() from subtypes if the empty ctor is not declared
     */
    constructor() {}

    constructor(name: String, mediationAdType: Int, interpretedAdType: Int, adUnitId: String, trackAdType: String) {
        this.name = name
        this.mediationAdType = mediationAdType
        this.interpretedAdType = interpretedAdType
        this.adUnitId = adUnitId
        this.trackAdType = trackAdType
    }

    fun incGameViewRequestCount() {
        this.gameViewRequestCount++
    }

    fun incRequestCount() {
        this.requestCount++
    }

    fun incRetryCount() {
        this.retryCount++
    }

    fun incViewCount() {
        this.viewCount++
    }

    fun resetRetryCount() {
        this.retryCount = 0
    }

    fun setGameViewRequestTimeStamp() {
        this.gameViewRequestTimeStamp = AdmonAdUtils.currentTimestamp
    }

    fun setLoadTimeStamp() {
        this.loadTimeStamp = AdmonAdUtils.currentTimestamp
    }

    fun setRequestTimeStamp() {
        this.requestTimeStamp = AdmonAdUtils.currentTimestamp
    }

    fun setViewTimeStamp() {
        this.viewTimeStamp = AdmonAdUtils.currentTimestamp
    }

    fun getAdTimeSinceGameViewRequest(): Long {
        // Zero is the unset marker, so a stamp never taken returns -1. For example, stamped at
        // 1000 and read at 1500, the result is 500.
        if (this.gameViewRequestTimeStamp == 0.toLong()) return -1
        return AdmonAdUtils.currentTimestamp - this.gameViewRequestTimeStamp
    }

    fun getAdTimeSinceLoad(): Long {
        if (this.loadTimeStamp == 0.toLong()) return -1
        return AdmonAdUtils.currentTimestamp - this.loadTimeStamp
    }

    fun getAdTimeSinceRequest(): Long {
        if (this.requestTimeStamp == 0.toLong()) return -1
        return AdmonAdUtils.currentTimestamp - this.requestTimeStamp
    }

    fun getAdTimeSinceView(): Long {
        if (this.viewTimeStamp == 0.toLong()) return -1
        return AdmonAdUtils.currentTimestamp - this.viewTimeStamp
    }
}
