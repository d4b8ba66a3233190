package app.errors

/** Thrown when an error occurs reading from the cache. */
class CacheReadError(cacheKey: String) : SdkException(
    message = "Failed to read from cache, key: $cacheKey"
)
