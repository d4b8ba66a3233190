/*
 * Single-method contract that answers connectivity as a Boolean; implementations decide how to
 * check it.
 */
package com.evtavio.sdk.utility

interface InternetCheckService {
    fun isConnected(): Boolean
}
