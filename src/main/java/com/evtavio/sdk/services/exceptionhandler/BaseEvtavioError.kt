/*
 * Base exception for SDK errors: equals and hashCode use only the code, and timestamp is
 * recomputed from the current clock on each read rather than stored.
 */
package com.evtavio.sdk.services.exceptionhandler

abstract class BaseEvtavioError : Exception(), EvtavioError {
    abstract override var message: String?


    override val timestamp: String
        get() = getTimestamp()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EvtavioError) return false
        return code == other.code
    }

    override fun hashCode(): Int = code.hashCode()

    override fun toString(): String {
        return "EvtavioError(code=$code, message=$message, timestamp=$timestamp)"
    }
}
