/*
 * Starts a session request using the given Android context.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context

interface ISessionManager {
    fun requestSession(context: Context)
}
