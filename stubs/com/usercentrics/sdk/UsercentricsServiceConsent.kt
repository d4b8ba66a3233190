// Stand-in for the consent SDK (outside code no registry serves): one service's stored consent.
package com.usercentrics.sdk

data class UsercentricsServiceConsent(
    val templateId: String,
    val status: Boolean,
    val dataProcessor: String,
    val version: String,
    val isEssential: Boolean,
)
