/*
 * Named HTTP status codes, each holding its numeric value.
 */
package com.evtavio.sdk.data.enums

internal enum class StatusCode(val code: Int) {
    Ok(code = 200),
    Created(code = 201),
    NoAdAvailable(code = 204),
    InvalidRequest(code = 400),
    IncorrectApiKey(code = 401),
    NotFound(code = 404),
    FrequencyReached(code = 429),
    ServerError(500);

    companion object {
        /**
         * Scans the entries in order; any unlisted code, such as 503, gives null.
         */
        fun fromCode(code: Int): StatusCode? = entries.find { it.code == code }
    }
}
