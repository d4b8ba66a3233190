package jsonutil

import kotlinx.serialization.json.Json

/**
 * The one Json instance of the mediation's stored data: unknown keys are skipped and defaults
 * written, so older and newer files read alike.
 */
object JsonFormat {
    val instance: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    val json: Json
        get() = instance
}
