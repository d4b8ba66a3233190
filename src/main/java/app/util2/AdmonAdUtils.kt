/*
 * Shared helpers for the mediation. They cover null-or-empty checks, timestamps and day
 * boundaries, platform facts from the mediation's util platform, and AdInfo values built for
 * listeners. Day boundaries add the platform's local offset and use floorMod, so the remainder
 * stays non-negative for negative offsets or timestamps.
 */
package app.util2

import admon.mediation.AdInfo
import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The mediation's helpers. Timestamps are in seconds; midnightTimestamp, midnightUtcTimestamp and
 * getDMinusNthDayMidnightTimestamp are in milliseconds, as the history store keeps its days.
 */
object AdmonAdUtils {
    private const val DAY_SECONDS = 24 * 60 * 60L

    /**
     * Looked up on each use, so it always follows the mediation's current util platform.
     */
    private val utilPlatform
        get() = AdmonMediation.instance.utilPlatform

    fun isValidString(value: String?): Boolean = !value.isNullOrEmpty()

    fun isValidList(value: List<*>?): Boolean = !value.isNullOrEmpty()

    fun isValidMap(value: Map<*, *>?): Boolean = !value.isNullOrEmpty()

    fun isValidJSONObject(value: JsonObject?): Boolean = !value.isNullOrEmpty()

    fun isValidJSONArray(value: JsonArray?): Boolean = !value.isNullOrEmpty()

    /**
     * A mediation config holds arrays only, one for each ad unit list it names.
     */
    fun isValidConfig(config: JsonObject): Boolean = config.values.all { it is JsonArray }

    @get:JvmName("currentTimestampValue")
    val currentTimestamp: Long
        get() = getCurrentTimestamp()

    /**
     * Seconds since the epoch, with the millisecond part dropped.
     */
    fun getCurrentTimestamp(): Long = System.currentTimeMillis() / 1000

    /**
     * The local midnight that starts the day of the timestamp (seconds).
     */
    fun getMidnightTimestamp(timestamp: Long = getCurrentTimestamp()): Long {
        // The offset is divided from milliseconds to seconds. Shifting into local time before the
        // modulo makes the remainder the seconds since local midnight. For example, with offset
        // 3600 and timestamp 90000, 93600 mod 86400 = 7200, so midnight is 82800.
        val offset = utilPlatform.getLocalTimeOffset() / 1000
        return timestamp - Math.floorMod(timestamp + offset, DAY_SECONDS)
    }

    @get:JvmName("midnightTimestampValue")
    val midnightTimestamp: Long
        get() = convertToMilliSeconds(getMidnightTimestamp())

    val midnightUtcTimestamp: Long
        get() = convertToMilliSeconds(getCurrentTimestamp() - Math.floorMod(getCurrentTimestamp(), DAY_SECONDS))

    /**
     * Counts back whole 86400-second days from today's local midnight, so 2 gives midnight minus
     * 172800000 ms.
     */
    fun getDMinusNthDayMidnightTimestamp(days: Long): Long = midnightTimestamp - convertToMilliSeconds(days * DAY_SECONDS)

    fun getDMinusNthDayMidnightTimestamp(days: Int): Long = getDMinusNthDayMidnightTimestamp(days.toLong())

    fun convertToMilliSeconds(seconds: Long): Long = seconds * 1000

    /**
     * The Int is widened to Long before multiplying, so large second counts do not overflow Int.
     */
    fun convertToMilliSeconds(seconds: Int): Long = seconds * 1000L

    fun getEnvString(): String = if (AdmonMediation.instance.admonConfig.testMode()) "staging" else "prod"

    fun getBuildNumber(): Int = utilPlatform.getBuildNumber()

    fun isAndroid(): Boolean = utilPlatform.isAndroid()

    fun isIOS(): Boolean = utilPlatform.isIOS()

    fun formatStringDouble(value: Double, format: String): String = utilPlatform.formatStringDouble(value, format)

    /**
     * Keeps tracking fields short: the first 100 characters, with no line breaks.
     */
    fun trimError(error: String): String = error.replace('\n', ' ').take(100)

    /**
     * Maps the mediation's ad type numbers to tracking names, so 3 gives "w2e"; any other number
     * gives "".
     */
    fun getTrackAdType(adType: Int): String = when (adType) {
        1 -> "interstitial"
        2 -> "banner"
        3 -> "w2e"
        4 -> "app_open"
        else -> ""
    }

    fun toJsonArray(values: List<String>): JsonArray = JsonArray(values.map { JsonPrimitive(it) })

    /**
     * The ad as the app's listeners get it; its placement is the ad type's name (INTERSTITIAL,
     * REWARDED, BANNER or APP_OPEN).
     */
    fun createAdmonAd(ad: MaxAdInfo, typeName: String): AdInfo = object : AdInfo {
        override fun getAdUnitId() = ad.adUnitId
        override fun getFormatLabel() = ad.formatLabel
        override fun getNetworkName() = ad.networkName
        override fun getNetworkPlacement() = ad.networkPlacement
        override fun getRevenue() = ad.revenue.toString()
        override fun getAdName() = ad.placement
        override fun getAdPlacement() = typeName
    }

    fun createAdmonAd(typeName: String): AdInfo = object : AdInfo {
        // Only the placement is known here; every other field comes from AdInfo's defaults.
        override fun getAdUnitId() = AdInfo.AdInfoDefaults.getAdUnitId(this)
        override fun getFormatLabel() = AdInfo.AdInfoDefaults.getFormatLabel(this)
        override fun getNetworkName() = AdInfo.AdInfoDefaults.getNetworkName(this)
        override fun getNetworkPlacement() = AdInfo.AdInfoDefaults.getNetworkPlacement(this)
        override fun getRevenue() = AdInfo.AdInfoDefaults.getRevenue(this)
        override fun getAdName() = AdInfo.AdInfoDefaults.getAdName(this)
        override fun getAdPlacement() = typeName
    }
}

typealias AdUtils = AdmonAdUtils
