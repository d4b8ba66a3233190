package com.evtavio.sdk.data.enums

/**
 * IABGPP_, IABTCF_ and IABUSPrivacy_ keys follow IAB naming, while the EVTAVIO_ keys are
 * SDK-specific.
 */
enum class RegulatoryKeys(val key: String) {
    GppString("IABGPP_HDR_GppString"),
    GppSidString("IABGPP_GppSID"),
    TcString("IABTCF_TCString"),
    GdprApplies("IABTCF_gdprApplies"),
    UsPrivacyString("IABUSPrivacy_String"),
    CoppaApplies("EVTAVIO_coppaApplies"),
    ContentRating("EVTAVIO_contentRating")
}
