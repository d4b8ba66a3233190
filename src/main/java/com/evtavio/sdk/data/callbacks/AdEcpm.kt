/*
 * Mutable holder pairing an eCPM value with its currency as text.
 */
package com.evtavio.sdk.data.callbacks

class AdEcpm (
    var value: Float,
    var currency: String,
)
