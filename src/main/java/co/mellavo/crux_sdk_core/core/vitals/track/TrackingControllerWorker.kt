package co.mellavo.crux_sdk_core.core.vitals.track

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import kotlinx.coroutines.runBlocking
import tracking.ProcessTrackingJob
import tracking.TrackingManager

/**
 * The scheduled tracking sync (NormalSync, BackgroundSync): sends the stored tracking for the
 * refId and psId of its input.
 */
class TrackingControllerWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val track = TrackingManager.instance ?: return Result.failure()
        val refId = inputData.getString("refId") ?: ""
        val psId = inputData.getString("psId") ?: ""
        runBlocking { ProcessTrackingJob(track, refId, "sync", "track", psId).run() }
        return Result.success()
    }
}
