package com.evtavio.sdk.managers

internal typealias CachedAdDownloadedCallback = (CacheResult) -> Unit
