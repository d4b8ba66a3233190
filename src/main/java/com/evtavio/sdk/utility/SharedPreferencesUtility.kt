package com.evtavio.sdk.utility

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.evtavio.sdk.data.responses.AdCache
import com.evtavio.sdk.data.responses.FrequencyCapConfig
import com.evtavio.sdk.data.responses.SessionAdUnitConfig
import com.evtavio.sdk.data.responses.SessionConfiguration
import com.google.gson.Gson

/**
 * Keeps the last session configuration in the SDK's preferences, so it outlives the process, and
 * answers each value from it or, where it has none, from the defaults below.
 */
class SharedPreferencesUtility(context: Context) {
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    private val configuration: SessionConfiguration?
        get() = sharedPreferences.getString(CONFIGURATION_KEY, null)?.let {
            try {
                gson.fromJson(it, SessionConfiguration::class.java)
            } catch (e: Exception) {
                null
            }
        }

    fun setSessionConfiguration(configuration: SessionConfiguration) {
        sharedPreferences.edit { putString(CONFIGURATION_KEY, gson.toJson(configuration)) }
    }

    /**
     * The endpoints, headers and timeout go back to their defaults; labels, ad units, cache and
     * frequency cap settings are kept.
     */
    fun revertToDefaultConfigurationForCriticalValues() {
        val current = configuration ?: return
        setSessionConfiguration(
            current.copy(
                headers = null,
                requestTimeout = null,
                trackingUrl = null,
                nonTrackingUrl = null,
                errorUrl = null,
                adReportUrl = null
            )
        )
    }

    val headers: Map<String, String> get() = configuration?.headers ?: emptyMap()
    val requestTimeout: Int get() = configuration?.requestTimeout ?: DEFAULT_REQUEST_TIMEOUT
    val frequencyCap: FrequencyCapConfig
        get() = configuration?.frequencyCap ?: FrequencyCapConfig(DEFAULT_FREQUENCY_CAP_RESET_INTERVAL)

    val closeAdButtonLabel: String get() = label("close_ad_button", "Close ad")
    val reportAdButtonLabel: String get() = label("report_ad_button", "Report ad")
    val raiseVolumeNoticeLabel: String get() = label("raise_volume_notice", "Turn up the volume to hear the ad")
    val raiseVolumeButtonLabel: String get() = label("raise_volume_button", "Turn up")
    val unmuteNoticeLabel: String get() = label("unmute_notice", "Unmute to hear the ad")

    val trackingURL: String get() = configuration?.trackingUrl ?: DEFAULT_TRACKING_URL
    val nonTrackingURL: String get() = configuration?.nonTrackingUrl ?: DEFAULT_NON_TRACKING_URL
    val errorURL: String get() = configuration?.errorUrl ?: DEFAULT_ERROR_URL
    val adReportURL: String get() = configuration?.adReportUrl ?: DEFAULT_AD_REPORT_URL

    val omImpressionDelay: Int get() = configuration?.omImpressionDelay ?: DEFAULT_OM_IMPRESSION_DELAY
    val adUnits: List<SessionAdUnitConfig> get() = configuration?.adUnits ?: emptyList()
    val adCache: AdCache? get() = configuration?.adCache

    private fun label(key: String, default: String): String = configuration?.labels?.get(key) ?: default

    companion object {
        private const val PREF_NAME = "EvtavioSessionConfiguration"
        private const val CONFIGURATION_KEY = "configuration"
        private const val DEFAULT_REQUEST_TIMEOUT = 10
        private const val DEFAULT_OM_IMPRESSION_DELAY = 1000
        private const val DEFAULT_FREQUENCY_CAP_RESET_INTERVAL = 24 * 60 * 60 * 1000L
        private const val DEFAULT_TRACKING_URL = "https://ad-api.example/v1/ads"
        private const val DEFAULT_NON_TRACKING_URL = "https://ad-api.example/v1/ads/contextual"
        private const val DEFAULT_ERROR_URL = "https://ad-api.example/v1/errors"
        private const val DEFAULT_AD_REPORT_URL = "https://ad-api.example/v1/report?ad={{AD_ID}}"
    }
}
