/*
 * Keeps the session configuration and serves it to the rest of the SDK. updateConfiguration copies
 * the server's GDPR and COPPA flags into memory and persists the whole configuration through
 * SharedPreferencesUtility. Most other properties are read-through getters that query the
 * preferences utility on every access, so they reflect whatever was last stored or reverted. The
 * two regulatory flags live only in this instance: gdprApplies stays null and coppaApplies stays
 * false until updateConfiguration is called.
 */
package com.evtavio.sdk.repositories

import com.evtavio.sdk.data.responses.AdCache
import com.evtavio.sdk.data.responses.FrequencyCapConfig
import com.evtavio.sdk.data.responses.SessionAdUnitConfig
import com.evtavio.sdk.data.responses.SessionConfiguration
import com.evtavio.sdk.utility.ApplicationUtility
import com.evtavio.sdk.utility.SharedPreferencesUtility

internal class SessionRepository constructor (
        private val sharedPreferencesUtility: SharedPreferencesUtility
) {

    /**
     * Null means the server has not supplied a GDPR value yet; AdRequestBuilder then falls back to
     * the regulatory service.
     */
    private var serverGdpr: Boolean? = null
    /**
     * Defaults to false, which never forces COPPA on; only a server value of true does.
     */
    private var serverCoppaApplies: Boolean = false

    /**
     * The in-memory flags are set before persisting, so they are already updated even if
     * setSessionConfiguration throws.
     */
    fun updateConfiguration(newConfig: SessionConfiguration) {
        serverCoppaApplies = newConfig.regs.coppaApplies
        serverGdpr = newConfig.regs.gdprApplies
        sharedPreferencesUtility.setSessionConfiguration(newConfig)
    }

    /**
     * Only the stored configuration is reverted; serverGdpr and serverCoppaApplies keep their last
     * values.
     */
    fun revertToDefaultConfigurationForCriticalValues() { sharedPreferencesUtility.revertToDefaultConfigurationForCriticalValues() }

    /**
     * Placeholder until something assigns a real id; this value is sent in each ad request's
     * session info.
     */
    var sessionId = "SESSION_ID_NOT_AVAILABLE"

    // API and tracker params
    val headers: Map<String, String>  get() = sharedPreferencesUtility.headers
    val requestTimeout: Int  get() = sharedPreferencesUtility.requestTimeout
    val frequencyCap: FrequencyCapConfig  get() = sharedPreferencesUtility.frequencyCap

    // Close ad button and volume notices
    val closeAdButtonLabel: String  get() = sharedPreferencesUtility.closeAdButtonLabel
    val reportAdButtonLabel: String  get() = sharedPreferencesUtility.reportAdButtonLabel
    val raiseVolumeNoticeLabel: String  get() = sharedPreferencesUtility.raiseVolumeNoticeLabel
    val raiseVolumeButtonLabel: String  get() = sharedPreferencesUtility.raiseVolumeButtonLabel
    val unmuteNoticeLabel: String  get() = sharedPreferencesUtility.unmuteNoticeLabel

    // URLs
    val baseTrackingURL: String  get() = ApplicationUtility.splitURL(sharedPreferencesUtility.trackingURL).first
    val pathTrackingURL: String  get() = ApplicationUtility.splitURL(sharedPreferencesUtility.trackingURL).second
    val trackingURL: String  get() = sharedPreferencesUtility.trackingURL
    val errorURL: String  get() = sharedPreferencesUtility.errorURL
    val adReportURL: String  get() = sharedPreferencesUtility.adReportURL
    val baseNonTrackingURL: String  get() = ApplicationUtility.splitURL(sharedPreferencesUtility.nonTrackingURL).first
    val pathNonTrackingURL: String  get() = ApplicationUtility.splitURL(sharedPreferencesUtility.nonTrackingURL).second
    val nonTrackingURL: String  get() = sharedPreferencesUtility.nonTrackingURL

    // Open measurement timing
    val omImpressionDelay: Int  get() = sharedPreferencesUtility.omImpressionDelay

    // Session ad units
    val adUnits: List<SessionAdUnitConfig>  get() = sharedPreferencesUtility.adUnits

    val adCache: AdCache?  get() = sharedPreferencesUtility.adCache

    /**
     * Comes only from the last server configuration, not from stored preferences.
     */
    val gdprApplies: Boolean?  get() = serverGdpr

    val coppaApplies: Boolean  get() = serverCoppaApplies

}
