/*
 * Holds remotely delivered ad settings: a download timestamp plus five holder objects for variants
 * and user types, ad unit id lists, and tracking and gap values. `parseJson` copies values from a
 * `JsonObject` into these holders key by key. A field changes only when its key is present, so
 * absent keys keep whatever an earlier call or the constructor set. `toJson` builds an object from
 * the download time, the ad unit lists and the tracking, prediction and gap values, under the same
 * key names `parseJson` reads.
 */
package app.audio3

import app.adconfig.AdUnitIds
import app.adconfig.VariantConfig
import app.appopen.MediationData
import app.ralbenor.RalbeNorData
import app.fenvirel.FenviRelPayersData
import app.util2.AdmonAdUtils
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import mediation.multibanner.MultipleBannerData

class RemoteConfig {
    /**
     * -1 marks no time received; `parseJson` also writes -1 when the key is present but its value
     * is not a whole number, e.g. "abc" or null.
     */
    var runtimeDownloadTime = -1L
    val userConfig = VariantConfig()
    val adUnitConfig = AdUnitIds()
    val multipleBannerData = MultipleBannerData()
    val ralbeNorData = RalbeNorData()
    val fenviRelPayersData = FenviRelPayersData()
    /**
     * Unlike the other holders this one is a `var`, so the whole instance can be replaced;
     * `parseJson` and `toJson` use whichever instance is current when they run.
     */
    var surfacingAppOpenData = MediationData()

    /**
     * Each branch tests key membership with `in`, so `{"bannerVariant": null}` enters the branch
     * and stores the fallback, while a missing key leaves the field alone. `jsonPrimitive` throws
     * `IllegalArgumentException` when a value is an object or array, which aborts the rest of the
     * parse.
     */
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    fun parseJson(data: JsonObject) {
        // `longOrNull` parses the primitive's text, so both 123 and "123" give 123, while 1.5
        // gives -1.
        if ("runtimeDownloadTime" in data) {
            runtimeDownloadTime =
                data["runtimeDownloadTime"]?.jsonPrimitive?.longOrNull ?: -1L
        }
        // Variant numbers fall back to 0 when the value is not an integer, e.g. 2.5 or "x".
        if ("bannerVariant" in data) {
            userConfig.bannerVariant =
                data["bannerVariant"]?.jsonPrimitive?.intOrNull ?: 0
        }
        if ("interstitialVariant" in data) {
            userConfig.interstitialVariant =
                data["interstitialVariant"]?.jsonPrimitive?.intOrNull ?: 0
        }
        if ("videoVariant" in data) {
            userConfig.videoVariant =
                data["videoVariant"]?.jsonPrimitive?.intOrNull ?: 0
        }
        if ("appOpenVariant" in data) {
            userConfig.appOpenVariant =
                data["appOpenVariant"]?.jsonPrimitive?.intOrNull ?: 0
        }
        // `contentOrNull` is null only for JSON null, so null becomes "d", while a number such as
        // 5 is stored as the text "5".
        if ("bannerUserType" in data) {
            userConfig.bannerUserType = data["bannerUserType"]?.jsonPrimitive?.contentOrNull
                ?: "d"
        }
        if ("interstitialUserType" in data) {
            userConfig.interstitialUserType =
                data["interstitialUserType"]?.jsonPrimitive?.contentOrNull ?: "d"
        }
        if ("videoUserType" in data) {
            userConfig.videoUserType =
                data["videoUserType"]?.jsonPrimitive?.contentOrNull ?: "d"
        }
        if ("appOpenUserType" in data) {
            userConfig.appOpenUserType =
                data["appOpenUserType"]?.jsonPrimitive?.contentOrNull ?: "d"
        }
        // Every ad unit entry must be a non-null string
        if ("bannerAdUnit" in data) {
            adUnitConfig.bannerAdUnit =
                data["bannerAdUnit"]?.jsonArray?.map { item ->
                    item.jsonPrimitive.contentOrNull
                        ?: throw IllegalArgumentException("Null value found for type: ${String::class.simpleName}")
                }
                    ?.toMutableList()
                    ?: mutableListOf()
        }
        // Same element rules as the banner list; the parsed list replaces the old one rather than
        // being appended to it.
        if ("interstitialAdUnit" in data) {
            adUnitConfig.interstitialAdUnit =
                data["interstitialAdUnit"]?.jsonArray?.map { item ->
                    item.jsonPrimitive.contentOrNull
                        ?: throw IllegalArgumentException("Null value found for type: ${String::class.simpleName}")
                }
                    ?.toMutableList()
                    ?: mutableListOf()
        }
        if ("rvBackfillAdUnit" in data) {
            adUnitConfig.rvBackfillAdUnit =
                data["rvBackfillAdUnit"]?.jsonArray?.map { item ->
                    item.jsonPrimitive.contentOrNull
                        ?: throw IllegalArgumentException("Null value found for type: ${String::class.simpleName}")
                }
                    ?.toMutableList()
                    ?: mutableListOf()
        }
        if ("videoAdUnit" in data) {
            adUnitConfig.videoAdUnit =
                data["videoAdUnit"]?.jsonArray?.map { item ->
                    item.jsonPrimitive.contentOrNull
                        ?: throw IllegalArgumentException("Null value found for type: ${String::class.simpleName}")
                }
                    ?.toMutableList()
                    ?: mutableListOf()
        }
        // This is the last list-valued key, and the remaining fields are scalars again.
        if ("appOpenAdUnit" in data) {
            adUnitConfig.appOpenAdUnit =
                data["appOpenAdUnit"]?.jsonArray?.map { item ->
                    item.jsonPrimitive.contentOrNull
                        ?: throw IllegalArgumentException("Null value found for type: ${String::class.simpleName}")
                }
                    ?.toMutableList()
                    ?: mutableListOf()
        }
        // Tracking flags fall back to -1 when the value is not an integer, whereas tracking
        // fractions fall back to 0.0.
        if ("multipleBannerTrackingFlag" in data) {
            multipleBannerData.multipleBannerTrackingFlag =
                data["multipleBannerTrackingFlag"]?.jsonPrimitive?.intOrNull ?: -1
        }
        // `doubleOrNull` also accepts integers and numeric strings, so 1 gives 1.0 and "0.25"
        // gives 0.25.
        if ("multipleBannerTrackingFraction" in data) {
            multipleBannerData.multipleBannerTrackingFraction =
                data["multipleBannerTrackingFraction"]?.jsonPrimitive?.doubleOrNull
                    ?: 0.0
        }
        // Gap and count values fall back to 0, which differs from the -1 used for flags.
        if ("popupShownPuzzleGap" in data) {
            ralbeNorData.popupShownPuzzleGap =
                data["popupShownPuzzleGap"]?.jsonPrimitive?.intOrNull ?: 0
        }
        if ("numW2eDoneFromPopupForDay" in data) {
            ralbeNorData.numW2eDoneFromPopupForDay =
                data["numW2eDoneFromPopupForDay"]?.jsonPrimitive?.intOrNull ?: 0
        }
        // Prediction values fall back to -1.0 rather than 0.0, so a missing score can be told
        // apart from a zero score.
        if ("dsModelFirstPayerPrediction" in data) {
            fenviRelPayersData.dsModelFirstPayerPrediction =
                data["dsModelFirstPayerPrediction"]?.jsonPrimitive?.doubleOrNull
                    ?: -1.0
        }
        if ("dsModelCurrentPayerPrediction" in data) {
            fenviRelPayersData.dsModelCurrentPayerPrediction =
                data["dsModelCurrentPayerPrediction"]?.jsonPrimitive?.doubleOrNull
                    ?: -1.0
        }
        if ("fenviRelPayersTrackingFlag" in data) {
            fenviRelPayersData.fenviRelPayersTrackingFlag =
                data["fenviRelPayersTrackingFlag"]?.jsonPrimitive?.intOrNull ?: -1
        }
        if ("fenviRelPayersTrackingFraction" in data) {
            fenviRelPayersData.fenviRelPayersTrackingFraction =
                data["fenviRelPayersTrackingFraction"]?.jsonPrimitive?.doubleOrNull
                    ?: 0.0
        }
        // These writes go into the current `surfacingAppOpenData` instance, so a replacement
        // assigned before the call receives them.
        if ("appOpenPuzzleGap" in data) {
            surfacingAppOpenData.appOpenPuzzleGap =
                data["appOpenPuzzleGap"]?.jsonPrimitive?.intOrNull ?: 0
        }
        if ("appOpenTrackingFlag" in data) {
            surfacingAppOpenData.appOpenTrackingFlag =
                data["appOpenTrackingFlag"]?.jsonPrimitive?.intOrNull ?: -1
        }
        if ("appOpenTrackingFraction" in data) {
            surfacingAppOpenData.appOpenTrackingFraction =
                data["appOpenTrackingFraction"]?.jsonPrimitive?.doubleOrNull ?: 0.0
        }
    }

    /**
     * The five lists are converted before the builder starts, so an exception from
     * `AdmonAdUtils.toJsonArray` leaves no partly built object.
     */
    fun toJson(): JsonObject {
        val bannerAdUnit = AdmonAdUtils.toJsonArray(adUnitConfig.bannerAdUnit)
        val interstitialAdUnit = AdmonAdUtils.toJsonArray(adUnitConfig.interstitialAdUnit)
        val rvBackfillAdUnit = AdmonAdUtils.toJsonArray(adUnitConfig.rvBackfillAdUnit)
        val videoAdUnit = AdmonAdUtils.toJsonArray(adUnitConfig.videoAdUnit)
        val appOpenAdUnit = AdmonAdUtils.toJsonArray(adUnitConfig.appOpenAdUnit)
        return buildJsonObject {
            // The fallback values are written out unchanged, e.g. -1 here or -1.0 for a missing
            // prediction, so a reader of this JSON sees the same fallbacks that `parseJson`
            // stores.
            put("runtimeDownloadTime", runtimeDownloadTime)
            put("bannerAdUnit", bannerAdUnit)
            put("interstitialAdUnit", interstitialAdUnit)
            put("rvBackfillAdUnit", rvBackfillAdUnit)
            put("videoAdUnit", videoAdUnit)
            put("appOpenAdUnit", appOpenAdUnit)
            put("multipleBannerTrackingFlag", multipleBannerData.multipleBannerTrackingFlag)
            put(
                "multipleBannerTrackingFraction",
                multipleBannerData.multipleBannerTrackingFraction
            )
            put("popupShownPuzzleGap", ralbeNorData.popupShownPuzzleGap)
            put("numW2eDoneFromPopupForDay", ralbeNorData.numW2eDoneFromPopupForDay)
            put(
                "dsModelFirstPayerPrediction",
                fenviRelPayersData.dsModelFirstPayerPrediction
            )
            put(
                "dsModelCurrentPayerPrediction",
                fenviRelPayersData.dsModelCurrentPayerPrediction
            )
            put("fenviRelPayersTrackingFlag", fenviRelPayersData.fenviRelPayersTrackingFlag)
            put(
                "fenviRelPayersTrackingFraction",
                fenviRelPayersData.fenviRelPayersTrackingFraction
            )
            // Read from the current `surfacingAppOpenData` instance, so replacing it changes what
            // is written.
            put("appOpenPuzzleGap", surfacingAppOpenData.appOpenPuzzleGap)
            put("appOpenTrackingFlag", surfacingAppOpenData.appOpenTrackingFlag)
            put("appOpenTrackingFraction", surfacingAppOpenData.appOpenTrackingFraction)
        }
    }
}
