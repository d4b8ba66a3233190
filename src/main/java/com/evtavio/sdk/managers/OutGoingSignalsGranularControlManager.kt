/*
 * Exposes four outgoing-signal flags that read and write the shared EvtavioSettings and keep them
 * consistent with each other. Turning on contextual-only mode clears every device-ID flag. Turning
 * on either device-ID option forces sendAdvertisingId on and contextual-only mode off. The setters
 * write the settings fields directly rather than calling each other's setters, so one change does
 * not trigger further adjustments.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.interfaces.managers.IOutGoingSignalsGranularControlManager

internal class OutGoingSignalsGranularControlManager(
    private val evtavioSettings: EvtavioSettings
) : IOutGoingSignalsGranularControlManager {
    override var doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean
        get() = evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers
        set(value) {
            evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers = value
            // Enabling this requires the advertising ID and excludes the Android ID fallback and
            // contextual-only mode. Setting it to false leaves the other flags as they were.
            if(evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers) {
                evtavioSettings.sendAdvertisingId = true
                evtavioSettings.sendAndroidIdAsFallback = false
                evtavioSettings.onlySendContextualSignals = false
            }
        }

    override var onlySendContextualSignals: Boolean
        get() = evtavioSettings.onlySendContextualSignals
        set(value) {
            evtavioSettings.onlySendContextualSignals = value
            // Contextual-only mode is exclusive. For example, with the advertising ID and fallback
            // both on, setting this to true leaves both off.
            if(evtavioSettings.onlySendContextualSignals) {
                evtavioSettings.sendAdvertisingId = false
                evtavioSettings.sendAndroidIdAsFallback = false
                evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers = false
            }
        }

    override var sendAdvertisingId: Boolean
        get() = evtavioSettings.sendAdvertisingId
        set(value){
            evtavioSettings.sendAdvertisingId = value
            // Both branches change other flags. True drops contextual-only mode. False drops the
            // two options that rely on the advertising ID, so they cannot stay on without it.
            if(evtavioSettings.sendAdvertisingId) {
                // if sendAdvertisingId is true, we donot want to set onlySendContextualSignals to true
                evtavioSettings.onlySendContextualSignals = false
            }else{
                // if sendAdvertisingId is false, we donot want to set sendAndroidIdAsFallback & doNotSendAnyDeviceIdsForNonConsentedUsers to true
                evtavioSettings.sendAndroidIdAsFallback = false
                evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers = false
            }
        }

    override var sendAndroidIdAsAFallback: Boolean
        get() = evtavioSettings.sendAndroidIdAsFallback
        set(value) {
            evtavioSettings.sendAndroidIdAsFallback = value
            // The fallback needs the advertising ID turned on and cannot coexist with the
            // non-consented or contextual-only modes.
            if(evtavioSettings.sendAndroidIdAsFallback) {
                evtavioSettings.sendAdvertisingId = true
                evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers = false
                evtavioSettings.onlySendContextualSignals = false
            }
        }

}
