/*
 * Holds the price ceiling banner state and converts it to and from a JSON object. parseJson reads
 * each flag, count, CPM value and map, falling back to a default when a key is missing. toJson
 * writes the same keys back, so its output can be fed to parseJson again. Nested runtime data is
 * handed to a PriceCeilingBanner, which is created on the first parse that includes it and reused
 * after that. Both directions log exceptions rather than throwing them.
 */
package app.mediation.priceceiling

import app.util2.Logger2
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class PriceCeilingBannerConfig() {
    /*
        Price Ceiling Banner
     */
    var isFeatureEligible: Boolean = false
    var isFeatureEnabled: Boolean = false
    var userNumBannerImpsForTheDay: Int = 0
    var currentCPMCeilBucket = 0.0
    var currentCPMFloorBucket = 0.0
    var currentCPMCeil = 0.0
    var currentCPMFloor = 0.0
    var bannerCPMPerImpressionForPCB: MutableMap<String, MutableList<Double>> = HashMap()
    var userBannerImpsFromEligibleDayForPCB: MutableMap<String, Int> = HashMap()

    var priceCeilingBannerRuntime: PriceCeilingBanner? = null

    /**
     * Fields are assigned one at a time. If an exception occurs partway through, for example a
     * non-array value under bannerCPMPerImpressionForPCBv2, the earlier fields keep their new
     * values and the later ones, runtime data included, keep their old values.
     */
    fun parseJson(data: JsonObject) {
        try {
            isFeatureEligible = data["isUserEligibleForPCBv2"]?.jsonPrimitive?.booleanOrNull ?: false
            isFeatureEnabled = data["hasFeatureStartedForPCBv2"]?.jsonPrimitive?.booleanOrNull ?: false
            userNumBannerImpsForTheDay =
                data["userNumBannerImpsForTheDay"]?.jsonPrimitive?.intOrNull ?: 0
            currentCPMCeilBucket =
                data["currentCPMCeilBucket"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            currentCPMFloorBucket =
                data["currentCPMFloorBucket"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            currentCPMCeil =
                data["currentCPMCeil"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            currentCPMFloor =
                data["currentCPMFloor"]?.jsonPrimitive?.doubleOrNull ?: 0.0

            // Each key must map to an array of numbers, so {"a":[0.5,1.2]} becomes a -> [0.5,
            // 1.2]. If the object is absent, the map is reset to empty rather than keeping its old
            // entries.
            bannerCPMPerImpressionForPCB =
                data["bannerCPMPerImpressionForPCBv2"]?.jsonObject?.let { bannerCPMObject ->
                    bannerCPMObject.mapValues { (key, value) ->
                        (value as? JsonArray)?.map {
                            // A single null or non-numeric element aborts the rest of the parse
                            // through the outer catch.
                            it.jsonPrimitive.doubleOrNull ?: throw IllegalArgumentException("Null value found for type: Double")
                        }?.toMutableList() ?: throw IllegalArgumentException("Expected JsonArray for key: $key")
                    }.toMutableMap()
                } ?: HashMap<String, MutableList<Double>>()

            // Each value must be an integer primitive; for example, {"d1":3} gives d1 -> 3, while
            // 3.5 makes the parse fail. An absent object yields an empty map.
            userBannerImpsFromEligibleDayForPCB =
                data["userBannerImpsFromEligibleDayForPCBv2"]?.jsonObject?.let { userImpsObject ->
                    userImpsObject.mapValues { (_, value) ->
                        value.jsonPrimitive.intOrNull ?: throw IllegalArgumentException("Null value found for type: Int")
                    }.toMutableMap()
                } ?: HashMap<String, Int>()

            // When the key is absent, the existing runtime object is left unchanged. If the key is
            // present but its value is not an object, jsonObject throws, and the catch logs the
            // error.
            if (data.containsKey("pcbv2RuntimeData") && data["pcbv2RuntimeData"]?.jsonObject != null) {
                if (priceCeilingBannerRuntime == null) {
                    priceCeilingBannerRuntime = PriceCeilingBanner()
                }
                priceCeilingBannerRuntime!!.parseJson(data["pcbv2RuntimeData"]?.jsonObject!!)
            }
        } catch (ex: Exception) {
            Logger2.e("Mediation: Max: Feature:", "PriceCeilingBanner: Could not parse price ceiling banner data from JSON", ex)
        }
    }

    fun toJson(): JsonObject {
        // Because the try is inside the builder, an exception returns whatever keys were already
        // put, not an empty object.
        return buildJsonObject {
            try {
                put("userBannerImpsFromEligibleDayForPCBv2", buildJsonObject {
                    userBannerImpsFromEligibleDayForPCB.forEach {
                        put(it.key, it.value)
                    }
                })

                put("bannerCPMPerImpressionForPCBv2", buildJsonObject {
                    bannerCPMPerImpressionForPCB.forEach { (key, value) ->
                        put(key, buildJsonArray {
                            value.forEach {
                                add(it)
                            }
                        })
                    }
                })

                put("isUserEligibleForPCBv2", isFeatureEligible)
                put("hasFeatureStartedForPCBv2", isFeatureEnabled)
                put("userNumBannerImpsForTheDay", userNumBannerImpsForTheDay)

                put("currentCPMCeilBucket", currentCPMCeilBucket)
                put("currentCPMFloorBucket", currentCPMFloorBucket)
                put("currentCPMCeil", currentCPMCeil)
                put("currentCPMFloor", currentCPMFloor)

                // This key is left out when no runtime exists, so feeding the output back into
                // parseJson keeps that side's current runtime.
                priceCeilingBannerRuntime?.let {
                    put("pcbv2RuntimeData", it.toJson())
                }
            } catch (ex: Exception) {
                Logger2.e("Mediation: Max: Feature:", "PriceCeilingBanner: Could not parse json data for PCB", ex)
            }
        }
    }
}
