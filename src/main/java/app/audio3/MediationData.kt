/*
 * Holds per-game mediation settings in memory and persists them as JSON. All state lives in one
 * RuntimesConfig instance. loadData reads the game's file and passes the parsed object to
 * parseJson, the getters and setters read or replace single fields of its nested groups, and
 * saveData serializes it back with toJson. Setters only change memory, so a change survives a
 * restart only after saveData runs.
 */
package app.audio3

import admon.mediation.AdmonMediation
import app.adconfig.AdUnitIds
import app.adconfig.VariantConfig
import app.util2.AdmonAdUtils
import app.util2.FileIo
import app.util2.Logger2
import app.json.JsonFormat
import app.json.JsonUtils
import kotlinx.serialization.json.JsonObject

class MediationData {
    /**
     * Every accessor below reads or writes this one instance, and saveData writes whatever it
     * holds at that moment.
     */
    val mediationData = RuntimesConfig()

    /**
     * Builds the name from the game id, so each game keeps its own file: a gameId of 42 gives
     * "42-MediationData.json". It calls AdmonMediation.getInstance() on every call, so that
     * instance's admonConfig must be available before loading or saving.
     */
    fun getDataFileName() : String {
        val config = AdmonMediation.getInstance().admonConfig
        return config.gameId().toString() + "-MediationData.json"
    }

    /**
     * Failures never leave this method: the inner catch logs the raw text when parsing fails, and
     * the outer catch covers the name lookup and the file read. When the text fails isValidString,
     * nothing is parsed and the fields keep their current values.
     */
    fun loadData() {
        Logger2.d("Data:", "MediationData: loadData")
        try {
            val data : String = FileIo.readFile(getDataFileName())
            Logger2.d("Data:", "MediationData: loadData: loaded - " + data)
            if (AdmonAdUtils.isValidString(data)) {
                try {
                    // The text becomes a JsonElement, JsonUtils turns it into a JsonObject, and
                    // parseJson applies it to the existing config object, which stays the same
                    // instance.
                    mediationData.parseJson(JsonUtils.getJsonObject(JsonFormat.json.parseToJsonElement(data)))
                } catch (e: Exception) {
                    Logger2.e("Data:", "MediationData: Could not parse data of loadData " + data, e)
                }
            }
        } catch (e: Exception) {
            Logger2.e("Data:", "MediationData: Could not parse data of loadData", e)
        }
    }

    /**
     * Counts down but stops at zero: 3 becomes 2, while 0 stays 0.
     */
    fun decAppOpenPuzzleGap() {
        if (mediationData.surfacingAppOpenData.appOpenPuzzleGap > 0) mediationData.surfacingAppOpenData.appOpenPuzzleGap--
    }

    /**
     * Decrements without checking the current value, so 0 becomes -1.
     */
    fun decPopupShownPuzzleGap() {
        mediationData.ralbeNorData.popupShownPuzzleGap--
    }


    /**
     * Each getter reads the live config, so it returns the latest setter or load result rather
     * than what is in the file.
     */
    fun getAdUnitConfig(): AdUnitIds = mediationData.adUnitConfig
    fun getAppOpenPuzzleGap() : Int = mediationData.surfacingAppOpenData.appOpenPuzzleGap
    fun getAppOpenTrackingFlag() : Int = mediationData.surfacingAppOpenData.appOpenTrackingFlag
    fun getAppOpenTrackingFraction() : Double = mediationData.surfacingAppOpenData.appOpenTrackingFraction
    fun getDsModelCurrentPayerPrediction() : Double = mediationData.fenviRelPayersData.dsModelCurrentPayerPrediction
    fun getDsModelFirstPayerPrediction() : Double = mediationData.fenviRelPayersData.dsModelFirstPayerPrediction
    fun getMultipleBannerTrackingFlag() : Int = mediationData.multipleBannerData.multipleBannerTrackingFlag
    fun getMultipleBannerTrackingFraction() : Double = mediationData.multipleBannerData.multipleBannerTrackingFraction
    fun getNumW2eDoneFromPopupForDay() : Int = mediationData.ralbeNorData.numW2eDoneFromPopupForDay
    fun getPopupShownPuzzleGap() : Int = mediationData.ralbeNorData.popupShownPuzzleGap
    fun getRuntimeDownloadTime() : Long = mediationData.runtimeDownloadTime
    fun getFenviRelPayersTrackingFlag() : Int = mediationData.fenviRelPayersData.fenviRelPayersTrackingFlag
    fun getFenviRelPayersTrackingFraction() : Double = mediationData.fenviRelPayersData.fenviRelPayersTrackingFraction

    fun getScreenAfterAppPause() : String = mediationData.surfacingAppOpenData.screenAfterAppPause

    fun getUserConfig(): VariantConfig = mediationData.userConfig
    /**
     * Only runs loadData, so values read before this call do not yet include anything from the
     * file.
     */
    fun initialize() {
        Logger2.d("Data:", "MediationData: initialize")
        loadData()
    }
    /**
     * Writes only when the object from toJson passes isValidJSONObject, and otherwise leaves the
     * existing file as it is. Any exception is logged and swallowed, so callers cannot tell
     * whether the write happened.
     */
    fun saveData() {
        Logger2.d("Data:", "MediationData: saveData")
        try {
            val data : JsonObject = mediationData.toJson()
            if (AdmonAdUtils.isValidJSONObject(data))
                FileIo.writeFile(getDataFileName(),
                    data.toString()
                )
        } catch (e: Exception) {
            Logger2.e("Data:", "MediationData: Could not parse data of saveData", e)
        }
    }
    /**
     * toMutableList makes a new list, so later changes to the caller's list do not reach the
     * stored ad units. The other ad unit setters work the same way.
     */
    fun setAppOpenAdUnit(appOpenAdUnit : List<String>) {
        mediationData.adUnitConfig.appOpenAdUnit = appOpenAdUnit.toMutableList()
    }
    fun setAppOpenPuzzleGap(value: Int) {
        mediationData.surfacingAppOpenData.appOpenPuzzleGap = value
    }
    fun setAppOpenUserType(appOpenUserType : String) {
        mediationData.userConfig.appOpenUserType = appOpenUserType
    }
    fun setAppOpenTrackingFlag(value: Int) {
        mediationData.surfacingAppOpenData.appOpenTrackingFlag = value
    }
    fun setAppOpenTrackingFraction(value: Double) {
        mediationData.surfacingAppOpenData.appOpenTrackingFraction = value
    }
    fun setAppOpenVariant(value: Int) {
        mediationData.userConfig.appOpenVariant = value
    }
    fun setBannerAdUnit(bannerAdUnit : List<String>) {
        mediationData.adUnitConfig.bannerAdUnit = bannerAdUnit.toMutableList()
    }
    fun setBannerUserType(bannerUserType : String) {
        mediationData.userConfig.bannerUserType = bannerUserType
    }
    fun setBannerVariant(value: Int) {
        mediationData.userConfig.bannerVariant = value
    }

    fun setDsModelCurrentPayerPrediction(value: Double) {
        mediationData.fenviRelPayersData.dsModelCurrentPayerPrediction = value
    }
    fun setDsModelFirstPayerPrediction(value: Double) {
        mediationData.fenviRelPayersData.dsModelFirstPayerPrediction = value
    }
    fun setInterstitialAdUnit(interstitialAdUnit : List<String>) {
        mediationData.adUnitConfig.interstitialAdUnit = interstitialAdUnit.toMutableList()
    }
    fun setInterstitialUserType(interstitialUserType : String) {
        mediationData.userConfig.interstitialUserType = interstitialUserType
    }
    fun setInterstitialVariant(value: Int) {
        mediationData.userConfig.interstitialVariant = value
    }
    fun setMultipleBannerTrackingFlag(value: Int) {
        mediationData.multipleBannerData.multipleBannerTrackingFlag = value
    }
    fun setMultipleBannerTrackingFraction(value: Double) {
        mediationData.multipleBannerData.multipleBannerTrackingFraction = value
    }
    fun setNumW2eDoneFromPopupForDay(value: Int) {
        mediationData.ralbeNorData.numW2eDoneFromPopupForDay = value
    }
    fun setPopupShownPuzzleGap(value: Int) {
        mediationData.ralbeNorData.popupShownPuzzleGap = value
    }

    /**
     * Takes no value: it stamps the current timestamp from AdmonAdUtils, and
     * getRuntimeDownloadTime later returns that stamp.
     */
    fun setRuntimeDownloadTime() {
        mediationData.runtimeDownloadTime = AdmonAdUtils.getCurrentTimestamp()
    }
    fun setRvBackfillAdUnit(rvBackfillAdUnit : List<String>) {
        mediationData.adUnitConfig.rvBackfillAdUnit = rvBackfillAdUnit.toMutableList()
    }
    fun setFenviRelPayersTrackingFlag(value: Int) {
        mediationData.fenviRelPayersData.fenviRelPayersTrackingFlag = value
    }
    fun setFenviRelPayersTrackingFraction(value: Double) {
        mediationData.fenviRelPayersData.fenviRelPayersTrackingFraction = value
    }
    fun setScreenAfterAppPause(screen: String) {
        mediationData.surfacingAppOpenData.screenAfterAppPause = screen
    }

    fun setVideoAdUnit(videoAdUnit : List<String>) {
        mediationData.adUnitConfig.videoAdUnit = videoAdUnit.toMutableList()
    }
    fun setVideoUserType(videoUserType : String) {
        mediationData.userConfig.videoUserType = videoUserType
    }
    fun setVideoVariant(value: Int) {
        mediationData.userConfig.videoVariant = value
    }

    // The getters above as properties, for the callers that read them so.
    @get:JvmName("appOpenPuzzleGapValue") @set:JvmName("appOpenPuzzleGapValue")
    var appOpenPuzzleGap: Int
        get() = getAppOpenPuzzleGap()
        set(value) = setAppOpenPuzzleGap(value)
    /**
     * Each property needs its own JvmName because its default JVM accessor names, such as
     * getAppOpenTrackingFlag and setAppOpenTrackingFlag, would clash with the explicit methods of
     * the same signature.
     */
    @get:JvmName("appOpenTrackingFlagValue") @set:JvmName("appOpenTrackingFlagValue")
    var appOpenTrackingFlag: Int
        get() = getAppOpenTrackingFlag()
        set(value) = setAppOpenTrackingFlag(value)
    @get:JvmName("appOpenTrackingFractionValue") @set:JvmName("appOpenTrackingFractionValue")
    var appOpenTrackingFraction: Double
        get() = getAppOpenTrackingFraction()
        set(value) = setAppOpenTrackingFraction(value)
    @get:JvmName("multipleBannerTrackingFlagValue") @set:JvmName("multipleBannerTrackingFlagValue")
    var multipleBannerTrackingFlag: Int
        get() = getMultipleBannerTrackingFlag()
        set(value) = setMultipleBannerTrackingFlag(value)
    @get:JvmName("multipleBannerTrackingFractionValue") @set:JvmName("multipleBannerTrackingFractionValue")
    var multipleBannerTrackingFraction: Double
        get() = getMultipleBannerTrackingFraction()
        set(value) = setMultipleBannerTrackingFraction(value)
    /**
     * Read-only, because setRuntimeDownloadTime takes no argument and so cannot act as a property
     * setter.
     */
    @get:JvmName("runtimeDownloadTimeValue")
    val runtimeDownloadTime: Long
        get() = getRuntimeDownloadTime()
    @get:JvmName("screenAfterAppPauseValue") @set:JvmName("screenAfterAppPauseValue")
    var screenAfterAppPause: String
        get() = getScreenAfterAppPause()
        set(value) = setScreenAfterAppPause(value)
    /**
     * Returns the live VariantConfig object, so changes made through it land in mediationData and
     * are written by the next saveData.
     */
    @get:JvmName("userConfigValue")
    val userConfig: VariantConfig
        get() = getUserConfig()
}
