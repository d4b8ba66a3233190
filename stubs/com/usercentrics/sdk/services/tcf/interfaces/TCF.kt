// Stand-in for the consent SDK (outside code no registry serves): the TCF entries a layer lists,
// with the members the app's TCF helpers read.
package com.usercentrics.sdk.services.tcf.interfaces

data class TCFPurpose(
    val id: Int,
    val name: String,
    val consent: Boolean?,
    val legitimateInterestConsent: Boolean?,
    val showConsentToggle: Boolean,
    val showLegitimateInterestToggle: Boolean,
)

data class TCFVendor(
    val id: Int,
    val name: String,
    val consent: Boolean?,
    val legitimateInterestConsent: Boolean?,
    val showConsentToggle: Boolean,
    val showLegitimateInterestToggle: Boolean,
)

data class TCFFeature(val name: String)

data class TCFSpecialFeature(val name: String)

data class TCFSpecialPurpose(val name: String)

data class TCFStack(val name: String)
