/*
 * Holds the banner price-ceiling settings: impression buckets, per-key impression thresholds,
 * nested CPM multiplier tables and scalar limits. loadRuntime fills them from a delimited string
 * by choosing the first "##" section whose variant list passes the eligibility check, and records
 * that section's index in runtimeId. parseJson fills the same fields from a JSON object. toJson
 * and toString write them back out. Either loader overwrites the fields directly, and the field
 * initializers double as the fallbacks parseJson uses.
 */
package app.mediation.priceceiling

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import app.util2.AdmonAdUtils
import util.Logger2
import app.util2.UserEligibility

private const val TAG = "Mediation: Max: Feature:"

/**
 * All settings are public vars, so a loader or any caller can replace them at any time.
 */
class PriceCeilingBanner {

    /**
     * These defaults match the fallbacks in parseJson, so a missing JSON key leaves the same value
     * a fresh instance holds.
     */
    var eligibleDayNum: Int = 2
    var cpmCeilRefreshPercentage: Int = 10
    var minCPMCeil: Double = 1.0
    var maxCPMFloor: Double = 0.0
    /**
     * Bucket names, read from an underscore-separated section; loadRuntime does not check them
     * against the bucket keys of the multiplier maps.
     */
    var impressionBuckets: List<String> = mutableListOf()
    /**
     * Keyed by the text before "^" in each "&"-separated entry, e.g. "a^5&b^7" gives {a=5, b=7}.
     */
    var minBannerImpsFromEligibleDay: Map<String, Int> = HashMap()
    var lastNumBannerImpsForCPMCalculation: Map<String, Int> = HashMap()
    /**
     * Outer key, then bucket key, then a list of multipliers; loadRuntime stores exactly two per
     * bucket, while parseJson keeps however many the JSON array holds.
     */
    var bannerCPMMultipliers: Map<String, Map<String, List<Double>>> = HashMap()
    var priceFloorCPMMultipliers: Map<String, Map<String, List<Double>>> = HashMap()
    /**
     * Index of the "##" section loadRuntime selected; -1 means none, and neither parseJson nor
     * toJson reads or writes it.
     */
    var runtimeId: Int = -1

    /**
     * Parses the runtime configuration data to initialize banner settings.
     *
     * The method expects `runtimeData` to contain at least two runtime sections separated by "##".
     * Each section is split by ":" into its configuration values. The first section whose list of
     * variants passes `isUserVariantEligible` is applied.
     *
     * @param runtimeData A string containing the runtime configuration data separated by "##" and ":".
     * @return true if a runtime has been selected, false otherwise.
     */

    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d(TAG, "PriceCeilingBanner: loadRuntime: runtimeData - $runtimeData")
        try {
            // Split by "##" to get all runtimes
            val runtimes = runtimeData.split("##")
            // A string with no "##" splits into one section and is rejected here, before any
            // eligibility check.
            if( runtimes.size < 2)
                return false
            // Sections are tried in order and the loop breaks at the first eligible one, so
            // earlier sections win when a user fits several.
            for (i in runtimes.indices) {
                if (AdmonAdUtils.isValidString(runtimes[i])) {
                    // Split the runtime by ":" to get its configuration values
                    val runtimeParams = runtimes[i].split(":")
                    // A section with fewer than ten fields returns false at once without trying
                    // later sections; fields past index 9 are ignored.
                    if(runtimeParams.size < 10)
                        return false

                    // runtimeParams[0] to be converted to list of eligible variants and checked if user variant is eligible
                    val eligibleUserVariantsToCheck = runtimeParams[0].split("_").map { it.toInt() }
                    if(UserEligibility.isUserVariantEligible(2, eligibleUserVariantsToCheck)) {
                        // Records the section's position in the "##" split, counting any sections
                        // passed over before it.
                        runtimeId = i
                        eligibleDayNum = runtimeParams[1].toInt()
                        impressionBuckets =  runtimeParams[2].split("_")
                        // Each "&" entry must contain "^", or singleCTMap[1] throws and the whole
                        // load returns false; a repeated key keeps its last value, as associate
                        // does.
                        minBannerImpsFromEligibleDay = runtimeParams[3].split("&").associate{
                            val singleCTMap = it.split("^")
                            singleCTMap[0] to singleCTMap[1].toInt()
                        }

                        lastNumBannerImpsForCPMCalculation = runtimeParams[4].split("&").associate{
                            val singleCTMap = it.split("^")
                            singleCTMap[0] to singleCTMap[1].toInt()
                        }

                        // Only the first two multipliers of each bucket are used
                        bannerCPMMultipliers = runtimeParams[5].split("&").associate{ CTMap ->
                            val bannerCTMap = CTMap.split("=")
                            bannerCTMap[0] to bannerCTMap[1].split("|").associate { bucketMap ->
                                val buckets = bucketMap.split("^")
                                val multipliers = buckets[1].split("_").map { it.toDouble() }
                                // Example: "x=b1^1.2_0.8_0.5|b2^1.0_0.9" gives {x={b1=[1.2, 0.8],
                                // b2=[1.0, 0.9]}}; a bucket with a single multiplier throws
                                // IndexOutOfBoundsException and the load fails.
                                buckets[0] to listOf(multipliers[0], multipliers[1]).toMutableList()
                            }
                        }

                        // Same "=", "|", "^" and "_" format and two-value rule as section 5, read
                        // from section 6.
                        priceFloorCPMMultipliers = runtimeParams[6].split("&").associate{ CTMap ->
                            val bannerCTMap = CTMap.split("=")
                            bannerCTMap[0] to bannerCTMap[1].split("|").associate { bucketMap ->
                                val buckets = bucketMap.split("^")
                                val multipliers = buckets[1].split("_").map { it.toDouble() }
                                buckets[0] to listOf(multipliers[0], multipliers[1]).toMutableList()
                            }
                        }

                        // cpmCeilRefreshPercentage must parse as an integer, so "10.5" fails the
                        // load, while minCPMCeil and maxCPMFloor accept decimals.
                        cpmCeilRefreshPercentage = runtimeParams[7].toInt()
                        minCPMCeil = runtimeParams[8].toDouble()
                        maxCPMFloor = runtimeParams[9].toDouble()
                        Logger2.d(TAG, "PriceCeilingBanner: Runtime: eligibleDiff $eligibleDayNum")
                        Logger2.d(TAG, "PriceCeilingBanner: Runtime: impressionBuckets $impressionBuckets")
                        Logger2.d(TAG, "PriceCeilingBanner: Runtime: minBannerImpsFromEligibleDay $minBannerImpsFromEligibleDay")
                        Logger2.d(TAG, "PriceCeilingBanner: Runtime: lastNumBannerImpsForCPMCalculation $lastNumBannerImpsForCPMCalculation")
                        Logger2.d(TAG, "PriceCeilingBanner: Runtime: bannerCPMMultipliers $bannerCPMMultipliers")
                        Logger2.d(TAG, "PriceCeilingBanner: Runtime: priceFloorCPMMultipliers $priceFloorCPMMultipliers")
                        Logger2.d(TAG, "PriceCeilingBanner: Runtime: cpmCeilRefreshPercentage $cpmCeilRefreshPercentage")
                        Logger2.d(TAG, "PriceCeilingBanner: Runtime: minCPMCeil $minCPMCeil")
                        Logger2.d(TAG, "PriceCeilingBanner: Runtime: maxCPMFloor $maxCPMFloor")
                        // Stops at the first eligible section so later sections cannot overwrite
                        // its values.
                        break
                    }
                }
            }
        }catch (e:Exception){
            // Any parse error in the selected section ends here with false, even though runtimeId
            // may already be set.
            Logger2.e(TAG, "PriceCeilingBanner: Could not parse runtime of CachingMultipleBanner", e)
            return false
        }
        // Reached only when no exception occurred; false if no section passed the eligibility
        // check.
        return (runtimeId != -1)
    }

    /**
     * Reads a JSON object keyed by field name, the shape toJson writes. Scalars fall back to their
     * defaults when missing or not numeric, and collections become empty when missing. Exceptions
     * are not caught here and propagate to the caller.
     */
    fun parseJson(data: JsonObject) {
        this.eligibleDayNum = data["eligibleDayNum"]?.jsonPrimitive?.intOrNull ?: 2
        this.cpmCeilRefreshPercentage = data["cpmCeilRefreshPercentage"]?.jsonPrimitive?.intOrNull ?: 10
        this.minCPMCeil = data["minCPMCeil"]?.jsonPrimitive?.doubleOrNull ?: 1.0
        this.maxCPMFloor = data["maxCPMFloor"]?.jsonPrimitive?.doubleOrNull ?: 0.0
        // A JSON null element makes contentOrNull return null and throws; a value that is not an
        // array makes jsonArray throw.
        this.impressionBuckets = data["impressionBuckets"]?.jsonArray?.map {
            it.jsonPrimitive.contentOrNull
                ?: throw IllegalArgumentException("Null value found for type: ${String::class.simpleName}")
        }?.toMutableList() ?: ArrayList()
        // Each value must be numeric, so {"a": 5} is accepted while {"a": null} or {"a": "x"}
        // throws IllegalArgumentException.
        this.minBannerImpsFromEligibleDay = data["minBannerImpsFromEligibleDay"]?.jsonObject?.mapValues {
            it.value.jsonPrimitive.intOrNull
                ?: throw IllegalArgumentException("Null value found for type: ${Int::class.simpleName}")
        }?.toMutableMap() ?: HashMap()
        this.lastNumBannerImpsForCPMCalculation = data["lastNumBannerImpsForCPMCalculation"]?.jsonObject?.mapValues {
            it.value.jsonPrimitive.intOrNull
                ?: throw IllegalArgumentException("Null value found for type: ${Int::class.simpleName}")
        }?.toMutableMap() ?: HashMap()
        // Nested maps must be objects of arrays; any other shape throws IllegalArgumentException
        this.bannerCPMMultipliers = data["bannerCPMMultipliers"]?.jsonObject?.mapValues { (key, value) ->
            (value as? JsonObject)?.mapValues { (innerKey, innerValue) ->
                (innerValue as? JsonArray)?.map {
                    // Unlike loadRuntime, every array element is kept, so [1.2, 0.8, 0.5] stays a
                    // three-item list.
                    it.jsonPrimitive.doubleOrNull
                        ?: throw IllegalArgumentException("Null value found for type: ${Double::class.simpleName}")
                }?.toMutableList() ?: throw IllegalArgumentException("Expected JsonArray for key: $innerKey")
            }?.toMutableMap() ?: throw IllegalArgumentException("Expected JsonObject for key: $key")
        }?.toMutableMap() ?: HashMap()
        // Same nested object-of-arrays shape and checks as bannerCPMMultipliers.
        this.priceFloorCPMMultipliers = data["priceFloorCPMMultipliers"]?.jsonObject?.mapValues { (key, value) ->
            (value as? JsonObject)?.mapValues { (innerKey, innerValue) ->
                (innerValue as? JsonArray)?.map {
                    it.jsonPrimitive.doubleOrNull
                        ?: throw IllegalArgumentException("Null value found for type: ${Double::class.simpleName}")
                }?.toMutableList() ?: throw IllegalArgumentException("Expected JsonArray for key: $innerKey")
            }?.toMutableMap() ?: throw IllegalArgumentException("Expected JsonObject for key: $key")
        }?.toMutableMap() ?: HashMap()
    }

    /**
     * Writes the fields under the key names parseJson reads, so parseJson(toJson()) restores every
     * field except runtimeId, which is never written.
     */
    fun toJson(): JsonObject {
        return buildJsonObject {
            // A failure while adding keys is logged, and the builder still returns an object
            // holding only the keys put before the failure.
            try {
                put(
                    "impressionBuckets",
                    Json.encodeToJsonElement(
                        ListSerializer(String.serializer()),
                        this@PriceCeilingBanner.impressionBuckets
                    )
                )
                put(
                    "minBannerImpsFromEligibleDay",
                    Json.encodeToJsonElement(
                        MapSerializer(String.serializer(), Int.serializer()),
                        this@PriceCeilingBanner.minBannerImpsFromEligibleDay
                    )
                )
                put(
                    "lastNumBannerImpsForCPMCalculation",
                    Json.encodeToJsonElement(
                        MapSerializer(String.serializer(), Int.serializer()),
                        this@PriceCeilingBanner.lastNumBannerImpsForCPMCalculation
                    )
                )
                put(
                    "bannerCPMMultipliers",
                    Json.encodeToJsonElement(
                        MapSerializer(
                            String.serializer(),
                            MapSerializer(
                                String.serializer(),
                                ListSerializer(Double.serializer())
                            )
                        ), this@PriceCeilingBanner.bannerCPMMultipliers
                    )
                )
                put(
                    "priceFloorCPMMultipliers",
                    Json.encodeToJsonElement(
                        MapSerializer(
                            String.serializer(),
                            MapSerializer(
                                String.serializer(),
                                ListSerializer(Double.serializer())
                            )
                        ), this@PriceCeilingBanner.priceFloorCPMMultipliers
                    )
                )
                // Scalars are put last, so they are absent from the result if any collection
                // encoding above fails.
                put("eligibleDayNum", this@PriceCeilingBanner.eligibleDayNum)
                put("cpmCeilRefreshPercentage", this@PriceCeilingBanner.cpmCeilRefreshPercentage)
                put("minCPMCeil", this@PriceCeilingBanner.minCPMCeil)
                put("maxCPMFloor", this@PriceCeilingBanner.maxCPMFloor)
            } catch (e: Exception) {
                Logger2.e(TAG, "PriceCeilingBanner: Error while parsing data to json pcb runtimes")
            }
        }
    }

    override fun toString(): String {
        // Joins the fields with ":" in the order of loadRuntime sections 1 to 9, without the
        // variant list; collections print in Kotlin's default form such as [a, b] or {a=5}, not
        // the "_", "^" and "&" form loadRuntime reads.
        return "$eligibleDayNum:$impressionBuckets:$minBannerImpsFromEligibleDay:$lastNumBannerImpsForCPMCalculation:$bannerCPMMultipliers:$priceFloorCPMMultipliers:$cpmCeilRefreshPercentage:$minCPMCeil:$maxCPMFloor"
    }
}
