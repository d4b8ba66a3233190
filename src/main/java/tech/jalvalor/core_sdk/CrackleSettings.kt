/*
 * Holds the app's user-consent flag: null until setUserConsent sets it.
 */
package tech.jalvalor.core_sdk

import androidx.annotation.Keep

object CrackleSettings {
    var userConsent: Boolean? = null
        private set

    @Keep
    fun setUserConsent(isUserConsent: Boolean) {
        userConsent = isUserConsent
    }
}
