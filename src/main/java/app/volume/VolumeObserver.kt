/*
 * Reacts to any change under system settings by running callback on a new VolumeController,
 * ignoring its own notifications.
 */
package app.volume

import android.content.Context
import android.database.ContentObserver
import android.os.Handler

@Suppress("DEPRECATION")
class VolumeObserver(private val context: Context, handler: Handler?) : ContentObserver(handler) {

    override fun deliverSelfNotifications(): Boolean {
        return false
    }

    override fun onChange(selfChange: Boolean) {
        VolumeController().callback(context)
    }
}
