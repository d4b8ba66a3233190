package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

/**
 * What the session answer configures: regulations, request headers and timeout (seconds), the
 * frequency cap, the control labels, the ad, error and report URLs, the measurement impression
 * delay (milliseconds), the ad units and the ad cache.
 */
data class SessionConfiguration(
    @SerializedName("regs") val regs: Regs,
    @SerializedName("headers") val headers: Map<String, String>?,
    @SerializedName("request_timeout") val requestTimeout: Int?,
    @SerializedName("frequency_cap") val frequencyCap: FrequencyCapConfig?,
    @SerializedName("labels") val labels: Map<String, String>?,
    @SerializedName("tracking_url") val trackingUrl: String?,
    @SerializedName("non_tracking_url") val nonTrackingUrl: String?,
    @SerializedName("error_url") val errorUrl: String?,
    @SerializedName("ad_report_url") val adReportUrl: String?,
    @SerializedName("om_impression_delay") val omImpressionDelay: Int?,
    @SerializedName("ad_units") val adUnits: List<SessionAdUnitConfig>?,
    @SerializedName("ad_cache") val adCache: AdCache?
) {
    data class Regs(
        @SerializedName("coppa_applies") val coppaApplies: Boolean,
        @SerializedName("gdpr_applies") val gdprApplies: Boolean?
    )
}
