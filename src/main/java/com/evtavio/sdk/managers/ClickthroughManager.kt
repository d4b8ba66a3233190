/*
 * Opens an ad's clickthrough URL after telling every registered listener which ad unit was
 * clicked. clickThrough is the entry point and wraps openBannerUrl. A missing URL, a listener
 * exception or a failure to open the URL is logged and recorded with code 600 instead of reaching
 * the caller.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.interfaces.managers.IClickthroughManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.URLUtils

internal class ClickthroughManager(
    private val amDebug: IAMDebug,
    private val errorHandler: ErrorHandler
) : ISafeCall, IClickthroughManager {

    /**
     * Listeners receive the ad unit id, which may be null. A listener that throws stops the
     * remaining listeners and the URL from opening.
     */
    override var onClickthroughPerformed: MutableList<((adId: String?) -> Unit)> = mutableListOf()

    private fun openBannerUrl(context: Context, clickThroughUrl: String?, adUnitId: String?) {
        // A null or empty URL fails before any listener runs.
        if (clickThroughUrl.isNullOrEmpty()) throw UnknownError(message = "Clickthrough URL is null or empty.")

        // Listeners are notified before the URL is opened
        onClickthroughPerformed.forEach { it.invoke(adUnitId) }
        URLUtils.openURL(context, clickThroughUrl)
    }

    internal fun clickThrough(context: Context, clickThroughUrl: String?, adUnitId: String?) {
        try {
            openBannerUrl(context, clickThroughUrl, adUnitId)
        } catch (e: Exception) {
            amDebug.log("Clickthrough request failed: ${e.message}")
            errorHandler.recordError(
                UnknownError(
                    code = 600,
                    message = "Clickthrough request failed: ${e.message}"
                )
            )
        }
    }
}
