package tracking

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/** The kind of tracking rows: the main table or the filtered one. */
enum class SessionConfig { TRACKING_DATA, TR_FILTER }

/** Sends the stored tracking to the server. */
interface TrackingSyncer {
    fun sendTracking(refId: String, psId: String, force: Boolean)
}

object SyncHolder {
    val trackingSyncer: Lazy<TrackingSyncer> = lazy { TrackPlatform() }
}

/** The one thread that every tracking database read and write runs on. */
val trackingDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

object UpdateSession {
    val dispatcher: CoroutineDispatcher get() = trackingDispatcher
}
