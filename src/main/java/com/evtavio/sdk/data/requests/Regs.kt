package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * The regulations in force for this user: GDPR and COPPA flags and the consent strings.
 */
data class Regs(
    @SerializedName("gdpr") val gdprApplies: Boolean?,
    @SerializedName("coppa") val coppaApplies: Boolean?,
    @SerializedName("gpp") val gppString: String?,
    @SerializedName("gpp_sid") val gppSid: String?,
    @SerializedName("tc_string") val tcString: String?,
    @SerializedName("us_privacy") val usPrivacyString: String?
)
