/*
 * Immutable value class bundling an ETag key, value, max age and response body.
 */
package etag

data class EtagHolder(
    val etagKey: String,
    val cacheMaxAge: Int,
    val etagValue: String,
    val responseBody: String
)
