/*
 * Collects optional SDK privacy and ad-signal settings through a fluent builder and freezes them
 * into an immutable config. The constructor is private, so Builder.build() is the only way to
 * create one, and each setter stores its value and returns the same builder for chaining. Any
 * setting never set stays null in the built config.
 */
package com.evtavio.sdk

class EvtavioConfig private constructor(
    val forceTestAds: Boolean?,
    val sendGeoLocation: Boolean?,
    val sendAdvertisingId: Boolean?,
    val sendAndroidIdAsAFallback: Boolean?,
    val doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean?,
    val onlySendContextualSignals: Boolean?,
    val sendConsentStrings: Boolean?
) {
    class Builder {
        private var forceTestAds: Boolean? = null
        private var sendGeoLocation: Boolean? = null
        private var sendAdvertisingId: Boolean? = null
        private var sendAndroidIdAsAFallback: Boolean? = null
        private var doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean? = null
        private var onlySendContextualSignals: Boolean? = null
        private var sendConsentStrings: Boolean? = null

        fun forceTestAds(value: Boolean) = apply { forceTestAds = value }
        fun sendGeoLocation(value: Boolean) = apply { sendGeoLocation = value }
        fun sendAdvertisingId(value: Boolean) = apply { sendAdvertisingId = value }
        fun sendAndroidIdAsAFallback(value: Boolean) = apply { sendAndroidIdAsAFallback = value }
        fun doNotSendAnyDeviceIdsForNonConsentedUsers(value: Boolean) = apply { doNotSendAnyDeviceIdsForNonConsentedUsers = value }
        fun onlySendContextualSignals(value: Boolean) = apply { onlySendContextualSignals = value }
        fun sendConsentStrings(value: Boolean) = apply { sendConsentStrings = value }
        /**
         * Copies the builder's values at call time, so later setter calls only affect configs
         * built afterwards, and the builder can be reused.
         */
        fun build() = EvtavioConfig(
            forceTestAds,
            sendGeoLocation,
            sendAdvertisingId,
            sendAndroidIdAsAFallback,
            doNotSendAnyDeviceIdsForNonConsentedUsers,
            onlySendContextualSignals,
            sendConsentStrings
        )
    }
}
