/*
 * Schedules, checks and cancels WorkManager jobs by a task string, each method first filling the
 * shared AppContextHolder.context from GameBridge when null and giving up if no Context results.
 * enqueueWork consults isWorkRunning first, so a request is submitted only when no work tagged
 * with that name is running; isWorkRunning and cancelWork look work up by tag.
 */
package app.utils

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import crux.GameBridge

internal object WorkScheduler {
    /**
     * Enqueue a OneTimeWorkRequest using WorkManager, but only if no work
     * with the same [taskName] is currently RUNNING.
     */
    fun enqueueWork(taskName: String, workRequest: OneTimeWorkRequest?) {
        if (AppContextHolder.context == null) {
            AppContextHolder.context = GameBridge.instance.context as? Context
        }
        val context = AppContextHolder.context ?: return
        val workManager = WorkManager.getInstance(context)
        if (!isWorkRunning(taskName)) {
            // A null request returns here without enqueuing anything.
            val typedRequest = workRequest as? OneTimeWorkRequest ?: return
            // REPLACE cancels any existing unique work of this name, e.g. one still enqueued, and
            // puts typedRequest in its place.
            workManager.enqueueUniqueWork(
                taskName,
                ExistingWorkPolicy.REPLACE,
                typedRequest
            )
        }
    }

    /**
     * Check if a work with the given [taskName] is currently in RUNNING state.
     */
    fun isWorkRunning(taskName: String): Boolean {
        if (AppContextHolder.context == null) {
            AppContextHolder.context = GameBridge.instance.context as? Context
        }
        val context = AppContextHolder.context ?: return false
        val workManager = WorkManager.getInstance(context)
        return try {
            // get() blocks the calling thread until WorkManager answers; failure or interruption
            // returns false.
            val workInfos = workManager.getWorkInfosByTag(taskName).get()
            workInfos?.any { info -> info.state == WorkInfo.State.RUNNING } ?: false
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Cancel pending (ENQUEUED or BLOCKED) work with the given [taskName] via WorkManager.
     */
    fun cancelWork(taskName: String) {
        if (AppContextHolder.context == null) {
            AppContextHolder.context = GameBridge.instance.context as? Context
        }
        val context = AppContextHolder.context ?: return
        val workManager = WorkManager.getInstance(context)
        try {
            val workInfos = workManager.getWorkInfosByTag(taskName).get()
            workInfos?.forEach { info ->
                if (info.state == WorkInfo.State.ENQUEUED || info.state == WorkInfo.State.BLOCKED) {
                    workManager.cancelWorkById(info.id)
                }
            }
        } catch (_: Exception) {
            // ignore
        }
    }
}
