/*
 * Keeps the current user location in memory and writes each accepted value to the repository;
 * loadLocation fills it from the injected location, else the cached one.
 */
package app.location.store

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import repository.LocationRepository

internal class LocationHolder(
    private val locationRepository: LocationRepository
): LocationStore {

    override var location: UsercentricsLocation = UsercentricsLocation()

    override fun set(location: UsercentricsLocation) {
        // Null or empty input is ignored, so the previous value stays and nothing is stored.
        if (location.isLocationEmpty()) {
            return
        }

        this.location = location
        locationRepository.storeLocation(location)
    }

    override fun loadLocation(): Boolean {
        // Prefer the injected location, fall back to the cached one
        var location = locationRepository.injectedLocation?.clientLocation
        if (location.isLocationEmpty()) {
            location = locationRepository.cachedLocation?.clientLocation
        }

        // Past this check the location is non-null, so the assertion holds; a cached location gets
        // stored again.
        if (location.isLocationEmpty()) return false

        set(location!!)

        return true
    }

    private fun UsercentricsLocation?.isLocationEmpty(): Boolean {
        return this == null || this.isEmpty()
    }
}
