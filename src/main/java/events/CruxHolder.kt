package events

import android.content.Context
import android.util.Log

/** The SDK's event log: an event id with an optional message, for the app's package. */
object CruxHolder {
    fun sendEvent(context: Context, eventId: Int, message: String?) {
        Log.i("[Ignite Services SDK]", "event $eventId for ${context.packageName}: ${message ?: ""}")
    }
}
