package app.storage

/**
 * The keys the stores keep their values under.
 */
enum class StorageKey(val text: String) {
    LOCATION_CACHE("location_cache"),
    INJECTED_LOCATION("injected_location"),
}
