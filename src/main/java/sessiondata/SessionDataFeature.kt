package sessiondata

import admon.mediation.AdmonMediation
import app.util2.Logger2
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The session's place in the user's history, sent to the game with the session data: calendar
 * day ("cd"), session of the day ("sn") and payer status ("ps").
 */
class SessionDataFeature {
    fun initialize() {
        Logger2.d("Feature:", "SessionData: initialize")
    }

    fun getSessionData(data: JsonObject): JsonObject {
        val applicationData = AdmonMediation.instance.applicationData
        return JsonObject(data + mapOf(
            "cd" to JsonPrimitive(applicationData.calendarDay),
            "sn" to JsonPrimitive(applicationData.sessionNumOfTheDay),
            "ps" to JsonPrimitive(applicationData.payerStatus),
        ))
    }

    /**
     * The game has new runtimes: the features that read them at start read them again.
     */
    fun onRuntimeUpdated() {
        Logger2.d("Feature:", "SessionData: onRuntimeUpdated")
        AdmonMediation.instance.mediation.mediationController?.maxController?.featureInitialize()
    }
}
