/*
 * Supplies one process-wide key provider, created on first use: a VersionThreeKeyHandler when
 * CppKeyHandler.version equals "3", otherwise a new CppKeyHandler.
 */
package app.network

import co.mellavo.crux_sdk_core.core.vitals.requestHandler.CppKeyHandler

object CryptoProviderFactory {
    private val cryptoProviderLazy = lazy { createCryptoProvider() }
    fun getCryptoProvider(): AdNetworkApi {
        return cryptoProviderLazy.value
    }
    private fun createCryptoProvider(): AdNetworkApi {
        val existingBuild = CppKeyHandler()
           return  if (CppKeyHandler.version == "3") {
            VersionThreeKeyHandler() 
        } else existingBuild 
        
    }
}
