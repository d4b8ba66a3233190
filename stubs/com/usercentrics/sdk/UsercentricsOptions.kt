// Stand-in for the consent SDK (outside code no registry serves): the start options.
package com.usercentrics.sdk

import app.consent.model.LogLevel

class UsercentricsOptions(
    val settingsId: String = "",
    val ruleSetId: String = "",
    val loggerLevel: LogLevel = LogLevel.NONE,
    val consentMediation: Boolean = false,
)
