package app.config

/** One server config entry of a list, read as SearchFilterConfig reads it. */
typealias ServerConfig = SearchFilterConfig
