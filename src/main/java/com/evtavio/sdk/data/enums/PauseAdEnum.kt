/*
 * Causes for pausing an ad: lowered volume, an explicit call or backgrounding.
 */
package com.evtavio.sdk.data.enums

enum class PauseAdEnum {
    PhoneVolumeLowered,
    PauseMethodCalled,
    AppInBackground
}
