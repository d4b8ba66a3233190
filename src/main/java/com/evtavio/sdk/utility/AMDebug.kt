/*
 * Implements IAMDebug so that log drops every message, while print writes it to Android's
 * debug-level log.
 */
package com.evtavio.sdk.utility

import android.util.Log
import com.evtavio.sdk.interfaces.utility.IAMDebug

class AMDebug: IAMDebug {

    /* LOCALS */
    private val DEBUG_TAG = "Evtavio:Debug"
    private val PRODUCTION_TAG = "Evtavio"

    override fun log(message: String) {
        // Debug logging is disabled.
    }

    override fun print(message: String) {
        Log.d(PRODUCTION_TAG, message)
    }

}
