/*
 * Re-exposes the production and staging environment strings from BridgeConfig as mutable
 * companion-object fields.
 */
package R

import crux.BridgeConfig

class BridgeEnvironments {
    companion object BridgeEnvironments {
        //Prebuilt environments
        // deployment configs environments
        var  PROD_ENV: String = BridgeConfig.PROD_ENV;
        var  STAGING_ENV: String = BridgeConfig.STAGING_ENV;
    }
}
