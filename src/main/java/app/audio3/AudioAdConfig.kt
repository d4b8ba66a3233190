/*
 * Holds two integer audio-ad settings and converts them to and from a flat JSON object whose keys
 * match the property names. parseJson changes only the fields whose keys are present, and toJson
 * always writes both, so the output parses back to the same values.
 */
package app.audio3

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class AudioAdConfig {

    var numAudioSeenOnAPuzzle = 0
    var audioAdPuzzleGap = 0

    fun parseJson(data: JsonObject)
    {
        if (data.containsKey("numAudioSeenOnAPuzzle"))
            // A null or non-numeric primitive gives 0, a numeric string such as "4" gives 4, and
            // an object or array value makes jsonPrimitive throw.
            numAudioSeenOnAPuzzle = data["numAudioSeenOnAPuzzle"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("audioAdPuzzleGap"))
            audioAdPuzzleGap = data["audioAdPuzzleGap"]?.jsonPrimitive?.intOrNull ?: 0
    }

    fun toJson(): JsonObject = buildJsonObject {
        put("numAudioSeenOnAPuzzle" , numAudioSeenOnAPuzzle )
        put("audioAdPuzzleGap" , audioAdPuzzleGap )
    }
}
