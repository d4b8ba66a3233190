package com.evtavio.sdk.utility

import android.content.Context
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdClientCallback
import com.evtavio.sdk.managers.exceptions.EvtavioNullPointerException
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class EvtavioAdvertisingIdClient(val context: Context, private val amDebug: IAMDebug) :
    Thread() {

    /* LOCALS */
    private var evtavioException = "Evtavio Exception Manager:"
    private var unExpectedError = "An unexpected error occurred:"

    /* Default placeholder */
    private val notFound = "NOT_FOUND"


    /**
     * Callbacks fire on this worker thread; observers added after run() finishes are never
     * notified.
     */
    private val advertisingIdClientCallback = mutableListOf<IAdvertisingIdClientCallback>()

    /**
     * Retrieves the advertising ID from the Google Advertising Identifier service.
     * @param context the details of the application or component.
     * @return the Advertising ID.
     */
    private fun getIdThread(context: Context): String {
        // Any lookup failure or a null ID yields "NOT_FOUND". The lookup blocks, so it runs here
        // off the main thread.
        val adInfo = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: Exception) {
            return notFound
        }
        return adInfo.id ?: notFound
    }

    /**
     * Notify user has advertising enable or not.
     * @param advertisingId Advertising ID as String
     */
    private fun notifyCallbacks(advertisingId: String) {
        for (element in advertisingIdClientCallback) {
            element.onAdvertisingIdRetrieve(advertisingId)
        }

    }

    /**
     * Overrides the standard Thread run method.
     * Catches exceptions that may occur during execution.
     */
    override fun run() {
        try {
            val id = getIdThread(context)
            notifyCallbacks(id)
        } catch (e: EvtavioNullPointerException) {
            // Observers get an empty string on exceptions, distinct from "NOT_FOUND". If a
            // callback throws, every observer is notified again with "".
            notifyCallbacks("")
            amDebug.log("$evtavioException ${e.message}")
        } catch (e: Exception) {
            notifyCallbacks("")
            amDebug.log("$unExpectedError ${e.message}")
        } finally {
            this.interrupt()
        }
    }
    /**
     * Subscribe to the event when an Advertising ID has been retrieved.
     * @param observer Receive the changes of the Advertising ID obtained.
     */
    fun subscribeAdvertisingIdClient(observer: IAdvertisingIdClientCallback) {
        this.advertisingIdClientCallback.add(observer)
    }
}
