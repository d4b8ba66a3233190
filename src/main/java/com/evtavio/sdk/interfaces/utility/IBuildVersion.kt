/*
 * Wraps a single getter that returns the SDK version as an integer.
 */
package com.evtavio.sdk.interfaces.utility

interface IBuildVersion {
    fun getSDKInt(): Int
}
