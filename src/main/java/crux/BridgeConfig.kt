/*
 * Holds the selected environment as companion state that every instance shares, so calling load on
 * one BridgeConfig changes what all instances and the companion getters report.
 */
package crux

import debug.DebugImpl

class BridgeConfig {
    companion object {
        val STAGING_ENV: String = "crux_staging"
        val PROD_ENV: String = "crux_prod"

        /** The config host; the setting crux.miscWebServerBase points it elsewhere. */
        val MISC_WEB_SERVER_BASE: String
            get() = System.getProperty("crux.miscWebServerBase") ?: "https://webhost.example/misc_web_server/"

        var ENV = PROD_ENV
            private set

        val envString: String
            get() = if (ENV == STAGING_ENV) "staging" else "prod"

        val isStaging: Boolean
            get() = ENV == STAGING_ENV
    }

    fun isProd(): Boolean {
        return PROD_ENV == ENV
    }

    fun isStaging(): Boolean {
        return STAGING_ENV == ENV
    }

    fun load(env: String) {
        // Any other string leaves both ENV and the debug level unchanged.
        when (env) {
            STAGING_ENV -> ENV = STAGING_ENV
            PROD_ENV -> ENV = PROD_ENV
        }

        // Staging raises the debug level.
        when (env) {
            STAGING_ENV -> DebugImpl.debugLevel = 3
        }
    }
}
