/*
 * Pairs an untyped payload with its location and a language-etag-changed flag, false by default.
 */
package app.location2

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

data class LocationAwareResponse(
    val data: Any?,
    val location: UsercentricsLocation,
    val languageEtagChanged: Boolean = false
)
