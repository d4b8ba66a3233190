package com.evtavio.sdk.interfaces.utility

/**
 * log is the SDK's debug output, print what the developer always sees.
 */
interface IAMDebug {
    fun log(message: String)
    fun print(message: String)
}
