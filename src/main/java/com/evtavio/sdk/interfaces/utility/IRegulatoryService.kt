package com.evtavio.sdk.interfaces.utility

/**
 * The regulation flags and consent strings stored on the device.
 */
interface IRegulatoryService {
    var sendConsentStrings: Boolean
    val gdprApplies: Boolean?
    val coppaApplies: Boolean?
    val gppString: String?
    val contentRating: String?
    val tcString: String?
    val usPrivacyString: String?
    fun GetGppSidString(): String?
}
