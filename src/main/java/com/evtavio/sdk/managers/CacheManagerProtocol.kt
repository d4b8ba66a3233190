/*
 * Declares the event list through which a cache manager reports finished cache downloads.
 */
package com.evtavio.sdk.managers

internal interface CacheManagerProtocol {
    var onCachedAdDownloaded: MutableList<(CacheResult) -> Unit>
}
