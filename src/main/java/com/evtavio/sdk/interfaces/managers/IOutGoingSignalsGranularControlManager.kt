/*
 * Four mutable switches that govern which device ids and signals outgoing requests may carry.
 */
package com.evtavio.sdk.interfaces.managers

interface IOutGoingSignalsGranularControlManager {
    var doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean
    var onlySendContextualSignals: Boolean
    var sendAdvertisingId: Boolean
    var sendAndroidIdAsAFallback: Boolean
}
