/*
 * Decides whether a tracking sync for a ref id is skipped, run at once in-process or handed to
 * WorkManager. Non-forced calls are dropped while the app is paused. Non-forced calls in the
 * foreground run a ProcessTrackingJob on an IO coroutine. Other calls enqueue a
 * TrackingControllerWorker under the name BackgroundSync when forced or NormalSync when not, with
 * refId and psId as input data. The two work names are checked and cancelled against each other,
 * so a running BackgroundSync blocks every new request.
 */
package tracking

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import co.mellavo.crux_sdk_core.core.vitals.track.TrackingControllerWorker
import app.core.AppLifecycle
import tracking.TrackingManager as Track
import errors.ErrorLogger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.utils.CruxLogger
import app.utils.WorkScheduler

class TrackPlatform : TrackingSyncer {
    override fun sendTracking(refId: String, psId: String, force: Boolean) {
        val isAppPaused = AppLifecycle.getIsAppPaused()
        if (isAppPaused && !force) {
            CruxLogger.debug(
                "crux.TrackPlatform",
                "sendTrackingToServer Return : BridgeAppStateUtils.getIsAppPaused() => ${AppLifecycle.getIsAppPaused()} : force => $force"
            )
            return
        }

        // A non-forced call reaches the WorkManager path below only when Track.instance is null or
        // when building or launching the job throws.
        if (!isAppPaused && !force) {
            try {
                Track.instance?.let {
                    val job = ProcessTrackingJob(
                        repository = it,
                        refId = refId,
                        syncType = "sync",
                        category = "track",
                        psId
                    )


                    CoroutineScope(Dispatchers.IO).launch {
                        job.run()
                    }
                    return
                }
            } catch (e: Exception) {
                ErrorLogger.logException(
                    "Exception while processTracking ",
                    e,
                    "crux.TrackPlatform"
                )
            }
        }

        val (taskName, blockingService) = if (force) "BackgroundSync" to true else "NormalSync" to false

        CruxLogger.debug(
            "crux.TrackPlatform",
            "sendTrackingToServer 1: taskName => $taskName : force => $force"
        )

        try {
            val isForceTaskRunning = WorkScheduler.isWorkRunning("BackgroundSync")

            // A running BackgroundSync turns away both forced and normal requests.
            if (isForceTaskRunning) {
                CruxLogger.debug(
                    "crux.TrackPlatform",
                    "sendTrackingToServer 2: force && isForceTaskRunning => $force : $isForceTaskRunning"
                )
                return
            }

            val isNormalTaskRunning =
                WorkScheduler.isWorkRunning("NormalSync")

            // A non-forced request is also dropped while NormalSync runs; a forced request
            // continues and replaces it.
            if (!blockingService && (isForceTaskRunning || isNormalTaskRunning )) {
                CruxLogger.debug(
                    "crux.TrackPlatform",
                    "sendTrackingToServer 3: !force && !(isForceTaskRunning || isNormalTaskRunning) => ${!blockingService} : $isForceTaskRunning : $isNormalTaskRunning"
                )
                return
            }

            val data: Data = Data.Builder()
                .putString("refId", refId)
                .putString("psId", psId)
                .build()

            val builder = OneTimeWorkRequest.Builder(TrackingControllerWorker::class.java)

            // Forced work cancels any pending NormalSync and starts after a one-minute delay;
            // normal work cancels BackgroundSync instead.
            if (blockingService) {
                WorkScheduler.cancelWork("NormalSync")
                builder.setInitialDelay(1, TimeUnit.MINUTES)
            } else {
                WorkScheduler.cancelWork("BackgroundSync")
            }

            builder.setInputData(data)
            builder.addTag(taskName)
            val workRequest = builder.build()

            // The work is enqueued under its task name, the same string that isWorkRunning checks
            // above on later calls.
            WorkScheduler.enqueueWork(taskName, workRequest)

            CruxLogger.debug(
                "crux.TrackPlatform",
                "sendTrackingToServer 4: scheduleBackgroundTask => $taskName : workRequest => $workRequest"
            )
        } catch (e: Exception) {
            ErrorLogger.logException(
                "Exception while making workRequest ",
                e,
                "crux.TrackPlatform"
            )
        }
    }
}
