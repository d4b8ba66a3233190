/*
 * Holds session values in memory and saves a subset of them as one flat JSON object. The ad and
 * phase values go under top-level keys rather than nested objects. clientId, lastPurchaseDay,
 * payerStatus, firstSessionOfDay, screen, popup, buildNumber, puzzleDataField, appPause,
 * appPauseTime and appSoundStatus are never read or written by parseJson or toJson. Each parseJson
 * key is also written by toJson, so a saved object can be loaded again without losing fields.
 */
package app.audio3

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

class SessionState {
    var calendarDay          = 0
    var clientId: Int        = 0
    var lastPurchaseDay      = 0
    var sessionNumOfTheDay   = 0
    var totalSoftLaunchInADay = 0
    var payerStatus: Boolean = false
    var firstSessionOfDay: Boolean = false
    var screen = ""
    var popup: Boolean = false
    var buildNumber          = 0
    /**
     * The fields of this object are saved under flat keys of the outer JSON, so adding one means
     * editing both parseJson and toJson.
     */
    var adDataField = AdSessionState()
    var crashDataField = PhaseState()
    var puzzleDataField = PuzzleState()
    var appPause: Boolean = false
    var appPauseTime:Long = 0
    var appSoundStatus = false

    // A key that is present but holds no usable value resets the field to its default.
    fun parseJson(data: JsonObject)
    {
        // intOrNull also parses a quoted number, so "calendarDay": "7" loads as 7.
        if (data.containsKey("calendarDay"))
            calendarDay = data["calendarDay"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("sessionNumOfTheDay"))
            sessionNumOfTheDay = data["sessionNumOfTheDay"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("totalSoftLaunchInADay"))
            totalSoftLaunchInADay = data["totalSoftLaunchInADay"]?.jsonPrimitive?.intOrNull ?: 0
        // These keys are shortened forms of the property names, and toJson uses the same strings,
        // so a rename on only one side breaks the round trip.
        if (data.containsKey("lastRVCloseTime"))
            adDataField.lastRewardedVideoCloseTime = data["lastRVCloseTime"]?.jsonPrimitive?.longOrNull ?: 0L
        if (data.containsKey("lastITCloseTime"))
            adDataField.lastInterstitialCloseTime = data["lastITCloseTime"]?.jsonPrimitive?.longOrNull ?: 0L
        if (data.containsKey("lastAudioViewTime"))
            adDataField.lastAudioViewTime = data["lastAudioViewTime"]?.jsonPrimitive?.longOrNull ?: 0L
        if (data.containsKey("capRVCount"))
            adDataField.capRVCount = data["capRVCount"]?.jsonPrimitive?.intOrNull ?: 0

        // toJson fills these keys from the sessionCoinGranted, sessionRVCapHit and
        // sessionRVWatched counters, while parseJson loads them into the prevSession fields. For
        // example, 3 coins granted before saving reads back as prevSessionCoinGranted = 3.
        if (data.containsKey("prevSessionCoinGranted"))
            adDataField.prevSessionCoinGranted = data["prevSessionCoinGranted"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("prevSessionRVCapHit"))
            adDataField.prevSessionRVCapHit = data["prevSessionRVCapHit"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("prevSessionRVWatched"))
            adDataField.prevSessionRVWatched = data["prevSessionRVWatched"]?.jsonPrimitive?.intOrNull ?: 0

        if (data.containsKey("lastAdViewName"))
            // contentOrNull turns a JSON null into "", and a number such as 5 is read as the text
            // "5".
            adDataField.lastAdViewName = data["lastAdViewName"]?.jsonPrimitive?.contentOrNull ?: ""
        if (data.containsKey("lastAdViewTime"))
            adDataField.lastAdViewTime = data["lastAdViewTime"]?.jsonPrimitive?.longOrNull ?: 0L

        if (data.containsKey("currentPhase"))
            crashDataField.currentPhase = data["currentPhase"]?.jsonPrimitive?.intOrNull ?: 0

        if (data.containsKey("previousPhase"))
            crashDataField.previousPhase = data["previousPhase"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("phaseLogicToRun"))
            // Unlike every other field here, this one falls back to -1 rather than 0 when its key
            // is present but unusable.
            crashDataField.phaseLogicToRun = data["phaseLogicToRun"]?.jsonPrimitive?.intOrNull ?: -1
    }

    /**
     * Writes the same 15 keys that parseJson reads, and keys absent from the input are written
     * with their current values.
     */
    fun toJson(): JsonObject = buildJsonObject {
        put("calendarDay" , calendarDay )
        put("sessionNumOfTheDay" , sessionNumOfTheDay )
        put("totalSoftLaunchInADay" , totalSoftLaunchInADay )

        put("lastITCloseTime" , adDataField.lastInterstitialCloseTime)
        put("lastRVCloseTime" , adDataField.lastRewardedVideoCloseTime)
        put("lastAudioViewTime" , adDataField.lastAudioViewTime)
        put("capRVCount" , adDataField.capRVCount)

        put("prevSessionCoinGranted" , adDataField.sessionCoinGranted)
        put("prevSessionRVCapHit" , adDataField.sessionRVCapHit)
        put("prevSessionRVWatched" , adDataField.sessionRVWatched)
        put("lastAdViewName" , adDataField.lastAdViewName)
        put("lastAdViewTime" , adDataField.lastAdViewTime)

        put("currentPhase" , crashDataField.currentPhase)
        put("previousPhase" , crashDataField.previousPhase)

        put("phaseLogicToRun" , crashDataField.phaseLogicToRun)
    }
}
