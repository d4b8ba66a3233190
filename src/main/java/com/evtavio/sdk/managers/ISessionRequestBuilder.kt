/*
 * Declares the suspending builder of an EvtavioSessionRequest from a Context, which may throw
 * PackageManager.NameNotFoundException.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.content.pm.PackageManager
import com.evtavio.sdk.data.requests.EvtavioSessionRequest

internal interface ISessionRequestBuilder {
    @Throws(PackageManager.NameNotFoundException::class)
    suspend fun createSessionRequest(context: Context): EvtavioSessionRequest
}
