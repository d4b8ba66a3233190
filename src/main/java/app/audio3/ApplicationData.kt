/*
 * Holds one app session's state in a SessionState and keeps it in a JSON file named after the
 * mediation game id. initialize() first restores the saved state with loadData() and then runs
 * refreshData(), so the day and session counters build on the values from earlier launches. Ad,
 * crash-phase and puzzle values live in nested fields of the state, and the getters, setters and
 * event handlers here read and write them there. onAppPause() stamps the pause and writes the
 * file; no other method here writes it, so changes made after the last pause stay only in memory
 * until the next pause.
 */
package app.audio3

import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.FileIo
import app.util2.Logger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ApplicationData() {
    /**
     * The state is exposed to Java callers as a plain public field with no getter, and every
     * accessor below reads or writes through this one object.
     */
    @JvmField
    val appData = SessionState()

    /**
     * The name depends on the mediation config's game id, so the config must be available before
     * any load or save, and each game id gets its own file.
     */
    fun getFileName(): String{
        return AdmonMediation.getInstance().admonConfig.gameId().toString() + "-applicationData.json"
    }

    /**
     * A missing, unreadable or malformed file leaves appData with whatever values it already
     * holds. The inner catch handles bad JSON and logs the raw text; the outer catch handles read
     * failures.
     */
    fun loadData(){
        Logger.d("Data:", "ApplicationData: loadData")
        try {
            val data = FileIo.readFile(getFileName())

            Logger.d("Data:", "ApplicationData: loadData: loaded - $data")

            // Only a string that AdmonAdUtils accepts as valid is parsed; anything else is skipped
            // without an error.
            if (AdmonAdUtils.isValidString(data)) {
                try {
                    val jsonObject = Json.parseToJsonElement(data).jsonObject
                    appData.parseJson(jsonObject)
                } catch (e: Exception) {
                    Logger.e("Data:", "ApplicationData: Could not parse data of loadData $data", e)
                }
            }
        } catch (e: Exception) {
            Logger.e("Data:", "ApplicationData: Could not parse data of loadData", e)
        }
    }

    /**
     * The file is written only when the serialized state passes the JSON-object check, so a
     * rejected state leaves the last saved file in place.
     */
    fun saveData(){
        Logger.d("Data:", "ApplicationData: saveRuntime")
        try {
            val data = appData.toJson()
            if (AdmonAdUtils.isValidJSONObject(data)) {
                FileIo.writeFile(getFileName(), data.toString())
            }
        } catch (e: Exception) {
            Logger.e("Data:", "ApplicationData: Could not parse data of saveData", e)
        }
    }

    fun setAppPause(appPause: Boolean) {
        appData.appPause = appPause
    }

    fun updateAppPauseTime() {
        appData.appPauseTime = AdmonAdUtils.getCurrentTimestamp()
    }

    /**
     * The order matters only for calendar day: it must run once per launch after loadData, because
     * each call counts one more session for the day.
     */
    fun refreshData(){
        updateBuildNumber()
        updateCalendarDay()
        updateClientId()
        updatePurchaseStatus()
    }

    fun updateBuildNumber(){
        try {
            appData.buildNumber = AdmonAdUtils.getBuildNumber()
        } catch (e: Exception){
            Logger.e("Data:", "ApplicationData: Could not get build number of the application", e)
        }
    }

    /**
     * The division by 60*60*24 treats both timestamps as seconds. For example, an install midnight
     * of 86400 and a current midnight of 345600 give 259200 seconds, which is 3 days.
     */
    fun updateCalendarDay() {
        // Whole days between the install day's midnight and today's midnight
        val installTimestamp = AdmonAdUtils.getMidnightTimestamp(AdmonMediation.getInstance().admonConfig.installTimestamp())
        val currentTimestamp = AdmonAdUtils.getMidnightTimestamp()
        val sessionTimestamp = currentTimestamp - installTimestamp
        val calendarDays = (sessionTimestamp / (60 * 60 * 24)).toInt()

        // A new day number restarts the daily session count at 1. The same day, carried over from
        // the saved file, counts this launch as one more session.
        if (appData.calendarDay != calendarDays) {
            appData.firstSessionOfDay = true
            appData.sessionNumOfTheDay = 1
            appData.calendarDay = calendarDays
        } else {
            appData.sessionNumOfTheDay++
        }

        Logger.d("Data:", "updateCalendarDay: calendarDay - ${appData.calendarDay} sessionNumOfDay - ${appData.sessionNumOfTheDay} firstSessionOfDay - ${appData.firstSessionOfDay}")
    }

    /**
     * The id is 0 on Android and 1 on iOS; on any other platform the loaded or earlier value is
     * kept.
     */
    fun updateClientId(){
        if (AdmonAdUtils.isAndroid()) {
            appData.clientId = 0
        } else if (AdmonAdUtils.isIOS()) {
            appData.clientId = 1
        }
    }

    fun incInterstitialGameViewRequestCount() {
        appData.adDataField.interstitialGameViewRequestCount++
    }

    fun incRewardedVideoGameViewRequestCount() {
        appData.adDataField.rewardedVideoGameViewRequestCount++
    }

    fun incrementCapRVCount() {
        appData.adDataField.capRVCount++
    }

    fun incrementSessionRVWatched() {
        appData.adDataField.sessionRVWatched++
    }

    fun incrementTotalSoftLaunchInADay(){
        appData.totalSoftLaunchInADay++
    }

    /**
     * Loading has to come before refreshing, or the refresh would compare against default values
     * instead of the saved ones.
     */
    fun initialize() {
        Logger.d("Data:", "ApplicationData: initialize")
        loadData()
        refreshData()
    }

    /**
     * Nothing changes unless the purchase day's midnight is positive. In that case the payer flag
     * is set and lastPurchaseDay counts whole days since that day, so a purchase made today gives
     * 0. The flag is never set back to false here.
     */
    fun updatePurchaseStatus(){
        val purchaseTimestamp = AdmonAdUtils.getMidnightTimestamp(AdmonMediation.getInstance().admonConfig.purchaseTimestamp())
        if (purchaseTimestamp > 0) {
            appData.payerStatus = true
            val currentTimestamp = AdmonAdUtils.getMidnightTimestamp()
            appData.lastPurchaseDay = ((currentTimestamp - purchaseTimestamp) / (60 * 60 * 24)).toInt()
        }
    }

    /**
     * The getters below only read fields of appData or its nested ad, crash and puzzle fields.
     * They return whatever was last loaded or set and compute nothing.
     */
    fun getAppOpenView(): Boolean {
        return appData.adDataField.isAppOpenView
    }

    fun getAppPause(): Boolean {
        return appData.appPause
    }

    fun getAppPauseTime(): Long {
        return appData.appPauseTime
    }

    fun getAppSoundStatus(): Boolean {
        return appData.appSoundStatus
    }

    fun getBuildNumber(): Int {
        return appData.buildNumber
    }

    fun getCalendarDay(): Int {
        return appData.calendarDay
    }

    fun getClientId(): Int {
        return appData.clientId
    }

    fun getCurrentPhase(): Int {
        return appData.crashDataField.currentPhase
    }

    fun getFirstSessionOfTheDay(): Boolean {
        return appData.firstSessionOfDay
    }

    fun getInterstitialGameViewRequestCount(): Int {
        return appData.adDataField.interstitialGameViewRequestCount
    }

    fun getInterstitialView(): Boolean {
        return appData.adDataField.isInterstitialView
    }

    fun getLastAdViewName(): String {
        return appData.adDataField.lastAdViewName
    }

    fun getLastAdViewTime(): Long {
        return appData.adDataField.lastAdViewTime
    }

    fun getLastAudioCloseTime(): Long {
        return appData.adDataField.lastAudioCloseTime
    }

    fun getLastAudioViewTime(): Long {
        return appData.adDataField.lastAudioViewTime
    }

    fun getLastInterstitialCloseTime(): Long {
        return appData.adDataField.lastInterstitialCloseTime
    }

    fun getLastInterstitialShowTime(): Long {
        return appData.adDataField.lastInterstitialShowTime
    }

    fun getLastPurchaseDay(): Int {
        return appData.lastPurchaseDay
    }

    fun getLastRewardedVideoCloseTime(): Long {
        return appData.adDataField.lastRewardedVideoCloseTime
    }

    fun getPayerStatus(): Boolean {
        return appData.payerStatus
    }

    fun getPhaseLogicToRun(): Int {
        return appData.crashDataField.phaseLogicToRun
    }

    fun getPopup(): Boolean {
        return appData.popup
    }

    fun getPrevSessionCoinGranted(): Int {
        return appData.adDataField.prevSessionCoinGranted
    }

    fun getPrevSessionRVCapHit(): Int {
        return appData.adDataField.prevSessionRVCapHit
    }

    fun getPrevSessionRVWatched(): Int {
        return appData.adDataField.prevSessionRVWatched
    }

    fun getPreviousPhase(): Int {
        return appData.crashDataField.previousPhase
    }

    fun getPuzzle(): Int {
        return appData.puzzleDataField.puzzle
    }

    fun getPuzzleClearThresholdStatus(): Boolean {
        return appData.puzzleDataField.puzzleClearThresholdStatus
    }

    fun getPuzzleClearTime(): Int {
        return appData.puzzleDataField.puzzleClearTime
    }

    fun getPuzzleOpenTime(): Long {
        return appData.puzzleDataField.puzzleOpenTime
    }

    fun getPuzzleType(): String {
        return appData.puzzleDataField.puzzleType
    }

    fun getRewardedVideoGameViewRequestCount(): Int {
        return appData.adDataField.rewardedVideoGameViewRequestCount
    }

    fun getRewardedVideoView(): Boolean {
        return appData.adDataField.isRewardedVideoView
    }

    fun getScreen(): String {
        return appData.screen
    }

    fun getSessionNumOfTheDay(): Int {
        return appData.sessionNumOfTheDay
    }

    fun getTotalSoftLaunchInADay(): Int {
        return appData.totalSoftLaunchInADay
    }

    /**
     * The pause flag and pause time are set before saving, so the file holds the moment the app
     * went to the background.
     */
    fun onAppPause() {
        setAppPause(true)
        updateAppPauseTime()
        saveData()
    }

    /**
     * Resuming clears the pause flag and all three ad-view flags in memory only; nothing is
     * written until the next pause.
     */
    fun onAppResume() {
        setAppPause(false)
        setInterstitialView(false)
        setRewardedVideoView(false)
        setAppOpenView(false)
    }

    /**
     * Each key is read only if present. A present key whose value is null or of the wrong type
     * stores "" or 0. A non-primitive value makes jsonPrimitive throw, which skips the rest of the
     * keys.
     */
    fun onPuzzleClear(data: JsonObject) {
        try {
            if (data.containsKey("puzzleType")) {
                val type : String? = data["puzzleType"]?.jsonPrimitive?.contentOrNull
                Logger.d("Data:", "onPuzzleClear: puzzleType - $type")
                appData.puzzleDataField.puzzleType = data["puzzleType"]?.jsonPrimitive?.contentOrNull ?: ""
            }
            if (data.containsKey("puzzleTime")) {
                // Only read for the log; the stored value is parsed again on the next line.
                val time : Int? = data["puzzleTime"]?.jsonPrimitive?.intOrNull
                Logger.d("Data:", "onPuzzleClear: puzzleTime - $time")
                appData.puzzleDataField.puzzleClearTime = data["puzzleTime"]?.jsonPrimitive?.intOrNull ?: 0
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "ApplicationData: Could not parse data on puzzle clear", e)
        } finally {
            // Runs even when parsing fails, so every puzzle clear resets the threshold status,
            // whatever the payload.
            appData.puzzleDataField.puzzleClearThresholdStatus = false
        }
    }

    /**
     * Counts cap hits for this session, separately from capRVCount, which onRewardedVideoCapReset
     * sets back to zero.
     */
    fun onRewardedVideoCapHit() {
        appData.adDataField.sessionRVCapHit++
    }

    fun onRewardedVideoCapReset() {
        appData.adDataField.capRVCount = 0
    }

    /**
     * Coins add up across calls. A missing key adds nothing, and a value that is not an integer
     * adds 0; for example, payloads of 10 and then "abc" leave the sum 10 higher.
     */
    fun onRewardedVideoCoinGranted(data: JsonObject) {
        try {
            if (data.containsKey("coinGranted")) {
                appData.adDataField.sessionCoinGranted += (data["coinGranted"]?.jsonPrimitive?.intOrNull ?: 0)
            }
        } catch (e: Exception) {
            Logger.e("Data:", "ApplicationData: Could not parse data on rewarded video coin granted", e)
        }
    }

    /**
     * The keys are handled one at a time in a fixed order. If one value is not a primitive,
     * jsonPrimitive throws; the keys before it stay applied and the ones after it are skipped. A
     * value that is present but unparsable stores "", false or 0.
     */
    fun onScreenChange(data: JsonObject) {
        try {
            if (data.containsKey("currScreen")) {
                val screen : String? = data["currScreen"]?.jsonPrimitive?.contentOrNull
                Logger.d("Data:", "onScreenChange: screen - $screen")
                appData.screen = data["currScreen"]?.jsonPrimitive?.contentOrNull ?: ""
            }
            if (data.containsKey("isPopup")) {
                val popup : Boolean? = data["isPopup"]?.jsonPrimitive?.booleanOrNull
                Logger.d("Data:", "onScreenChange: popup - $popup")
                appData.popup = data["isPopup"]?.jsonPrimitive?.booleanOrNull ?: false
            }
            if (data.containsKey("soundStatus")) {
                val soundStatus : Boolean? = data["soundStatus"]?.jsonPrimitive?.booleanOrNull
                Logger.d("Data:", "onScreenChange: soundStatus - $soundStatus")
                appData.appSoundStatus = data["soundStatus"]?.jsonPrimitive?.booleanOrNull ?: false
            }
            // A new puzzle number also restamps the puzzle's open time to now, the same as
            // setPuzzle does.
            if (data.containsKey("puzzleNum")) {
                val puzzle : Int? = data["puzzleNum"]?.jsonPrimitive?.intOrNull
                Logger.d("Data:", "onScreenChange: puzzleNum - $puzzle")
                appData.puzzleDataField.puzzle = data["puzzleNum"]?.jsonPrimitive?.intOrNull ?: 0
                appData.puzzleDataField.puzzleOpenTime = AdmonAdUtils.getCurrentTimestamp()
            }
            if (data.containsKey("puzzleClearThresholdStatus")) {
                val puzzleThreshold : Boolean? = data["puzzleClearThresholdStatus"]?.jsonPrimitive?.booleanOrNull
                Logger.d("Data:", "onScreenChange: puzzleClearThresholdStatus - $puzzleThreshold")
                appData.puzzleDataField.puzzleClearThresholdStatus = data["puzzleClearThresholdStatus"]?.jsonPrimitive?.booleanOrNull ?: false
            }
        } catch (e: Exception) {
            Logger.e("Data:", "ApplicationData: Could not parse data on screen change", e)
        }
    }

    /**
     * The setters below write straight into appData with no checks or range limits. The time
     * setters take no argument and always store the current timestamp.
     */
    fun setAppOpenView(appOpenView: Boolean) {
        appData.adDataField.isAppOpenView = appOpenView
    }

    fun setBuildNumber(buildNumber: Int) {
        appData.buildNumber = buildNumber
    }

    fun setClientId(clientId: Int) {
        appData.clientId = clientId
    }

    fun setCurrentPhase(currentPhase: Int) {
        appData.crashDataField.currentPhase = currentPhase
    }

    fun setInterstitialView(interstitialView: Boolean) {
        appData.adDataField.isInterstitialView = interstitialView
    }

    fun setLastAdViewName(value: String) {
        appData.adDataField.lastAdViewName = value
    }

    /**
     * Only the time is stamped here; the ad's name is set separately through setLastAdViewName.
     */
    fun setLastAdViewTime() {
        appData.adDataField.lastAdViewTime = AdmonAdUtils.getCurrentTimestamp()
    }

    fun setLastAudioCloseTime() {
        appData.adDataField.lastAudioCloseTime = AdmonAdUtils.getCurrentTimestamp()
    }

    fun setLastAudioViewTime() {
        appData.adDataField.lastAudioViewTime = AdmonAdUtils.getCurrentTimestamp()
    }

    fun setLastInterstitialCloseTime() {
        appData.adDataField.lastInterstitialCloseTime = AdmonAdUtils.getCurrentTimestamp()
    }

    fun setLastInterstitialShowTime() {
        appData.adDataField.lastInterstitialShowTime = AdmonAdUtils.getCurrentTimestamp()
    }

    fun setLastRewardedVideoCloseTime() {
        appData.adDataField.lastRewardedVideoCloseTime = AdmonAdUtils.getCurrentTimestamp()
    }

    fun setPhaseLogicToRun(phaseLogicToRun: Int) {
        appData.crashDataField.phaseLogicToRun = phaseLogicToRun
    }

    fun setPreviousPhase(previousPhase: Int) {
        appData.crashDataField.previousPhase = previousPhase
    }

    /**
     * Setting a puzzle also restarts its open time, so getPuzzleOpenTime measures from the most
     * recent set, even if the number has not changed.
     */
    fun setPuzzle(puzzle: Int) {
        appData.puzzleDataField.puzzle = puzzle
        appData.puzzleDataField.puzzleOpenTime = AdmonAdUtils.getCurrentTimestamp()
    }

    fun setPuzzleClearThresholdStatus(puzzleClearThresholdStatus: Boolean) {
        appData.puzzleDataField.puzzleClearThresholdStatus = puzzleClearThresholdStatus
    }

    fun setRewardedVideoView(rewardedVideoView: Boolean) {
        appData.adDataField.isRewardedVideoView = rewardedVideoView
    }

    /**
     * Replaces the count outright, whereas incrementTotalSoftLaunchInADay adds one. Nothing in
     * this class resets it when the calendar day changes.
     */
    fun setTotalSoftLaunchInADay(totalSoftLaunchInADay: Int) {
        appData.totalSoftLaunchInADay = totalSoftLaunchInADay
    }

    // The getters above as properties, for the callers that read them so.
    @get:JvmName("appOpenViewValue") @set:JvmName("appOpenViewValue")
    var appOpenView: Boolean
        get() = getAppOpenView()
        set(value) = setAppOpenView(value)
    @get:JvmName("appPauseValue")
    val appPause: Boolean
        get() = getAppPause()
    @get:JvmName("appPauseTimeValue")
    val appPauseTime: Long
        get() = getAppPauseTime()
    @get:JvmName("appSoundStatusValue")
    val appSoundStatus: Boolean
        get() = getAppSoundStatus()
    @get:JvmName("calendarDayValue")
    val calendarDay: Int
        get() = getCalendarDay()
    @get:JvmName("clientIdValue")
    val clientId: Int
        get() = getClientId()
    /**
     * Writable properties forward both ways, so assigning currentPhase has the same effect as
     * calling setCurrentPhase.
     */
    @get:JvmName("currentPhaseValue") @set:JvmName("currentPhaseValue")
    var currentPhase: Int
        get() = getCurrentPhase()
        set(value) = setCurrentPhase(value)
    @get:JvmName("firstSessionOfTheDayValue")
    val firstSessionOfTheDay: Boolean
        get() = getFirstSessionOfTheDay()
    @get:JvmName("interstitialGameViewRequestCountValue")
    val interstitialGameViewRequestCount: Int
        get() = getInterstitialGameViewRequestCount()
    @get:JvmName("interstitialViewValue") @set:JvmName("interstitialViewValue")
    var interstitialView: Boolean
        get() = getInterstitialView()
        set(value) = setInterstitialView(value)
    @get:JvmName("lastAdViewNameValue") @set:JvmName("lastAdViewNameValue")
    var lastAdViewName: String
        get() = getLastAdViewName()
        set(value) = setLastAdViewName(value)
    @get:JvmName("lastAudioCloseTimeValue")
    val lastAudioCloseTime: Long
        get() = getLastAudioCloseTime()
    @get:JvmName("lastAudioViewTimeValue")
    val lastAudioViewTime: Long
        get() = getLastAudioViewTime()
    @get:JvmName("lastInterstitialCloseTimeValue")
    val lastInterstitialCloseTime: Long
        get() = getLastInterstitialCloseTime()
    @get:JvmName("lastRewardedVideoCloseTimeValue")
    val lastRewardedVideoCloseTime: Long
        get() = getLastRewardedVideoCloseTime()
    @get:JvmName("payerStatusValue")
    val payerStatus: Boolean
        get() = getPayerStatus()
    @get:JvmName("phaseLogicToRunValue") @set:JvmName("phaseLogicToRunValue")
    var phaseLogicToRun: Int
        get() = getPhaseLogicToRun()
        set(value) = setPhaseLogicToRun(value)
    @get:JvmName("popupValue")
    val popup: Boolean
        get() = getPopup()
    @get:JvmName("previousPhaseValue") @set:JvmName("previousPhaseValue")
    var previousPhase: Int
        get() = getPreviousPhase()
        set(value) = setPreviousPhase(value)
    /**
     * Only a getter is exposed here. Writing the puzzle through setPuzzle also updates the open
     * time, which a plain field write would not do.
     */
    @get:JvmName("puzzleValue")
    val puzzle: Int
        get() = getPuzzle()
    @get:JvmName("puzzleClearThresholdStatusValue")
    val puzzleClearThresholdStatus: Boolean
        get() = getPuzzleClearThresholdStatus()
    @get:JvmName("puzzleOpenTimeValue")
    val puzzleOpenTime: Long
        get() = getPuzzleOpenTime()
    @get:JvmName("rewardedVideoGameViewRequestCountValue")
    val rewardedVideoGameViewRequestCount: Int
        get() = getRewardedVideoGameViewRequestCount()
    @get:JvmName("rewardedVideoViewValue")
    val rewardedVideoView: Boolean
        get() = getRewardedVideoView()
    /**
     * Returns "" when the last screen change sent no usable name, because onScreenChange stores ""
     * in that case.
     */
    @get:JvmName("screenValue")
    val screen: String
        get() = getScreen()
    @get:JvmName("sessionNumOfTheDayValue")
    val sessionNumOfTheDay: Int
        get() = getSessionNumOfTheDay()
    /**
     * Read and written through the same accessors as getTotalSoftLaunchInADay and
     * setTotalSoftLaunchInADay, so the value is kept in the session state and written to the file
     * on the next pause.
     */
    @get:JvmName("totalSoftLaunchInADayValue") @set:JvmName("totalSoftLaunchInADayValue")
    var totalSoftLaunchInADay: Int
        get() = getTotalSoftLaunchInADay()
        set(value) = setTotalSoftLaunchInADay(value)
}
