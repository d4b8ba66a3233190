/*
 * Collects the app's recent process exit records on a background worker and hands each
 * not-yet-delivered one to the logging pipeline. The pass reads up to the configured count from
 * ActivityManager and caps the list at MAX_NUM_AEI. It skips keys already stored in
 * PreferencesService, then trims the stored set to keys still in the capped list. Each new record
 * is converted, numbered if it is a native crash, logged and then marked delivered, one at a time.
 */
package app.exitinfo

import Lb.SdkBehaviorConfig
import Nc.DefaultVersionChecker
import Nc.VersionChecker
import Qc.BackgroundWorker
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import io.embrace.android.embracesdk.Severity
import ob.BaseDataCapture
import ob.noInputValidation
import pb.LogWriter
import qb.CaptureErrorHandler
import fc.ErrorCategory
import fc.InternalLogger
import rb.AeiLogs
import xc.ExitInfoRecord
import yc.PreferencesService

/**
 * Collects any new records added since last delivery and sends them to the logging pipeline.
 *
 * @param logWriter the LogWriter used to store new AEI records
 */
internal class ExitInfoCapturer(
    private val backgroundWorker: BackgroundWorker,
    private val configService: SdkBehaviorConfig,
    private val activityManager: ActivityManager,
    private val preferencesService: PreferencesService,
    logWriter: LogWriter,
    private val logger: InternalLogger,
    private val versionChecker: VersionChecker = DefaultVersionChecker,
) : BaseDataCapture(
    logWriter,
    logger,
    CaptureErrorHandler { MAX_NUM_AEI }
), ExitCaptureContract {

    // Builds the dedup key from timestamp and pid, so timestamp 1700 and pid 42 give "1700_42".
    private fun exitInfoKey(info: ApplicationExitInfo) =
        "${info.timestamp}_${info.pid}"

    // Must produce the same format as exitInfoKey, or keys stored after logging would never match
    // the filter on the next pass.
    private fun aeiRecordKey(d: ExitInfoRecord) =
        "${d.timestamp}_${d.pid}"

    // Counts as a crash only when the exit reason is a native crash and a trace was captured.
    private fun isCrashRecord(d: ExitInfoRecord) = d.trace != null && d.reason == ApplicationExitInfo.REASON_CRASH_NATIVE

    // Any Throwable is reported to the internal logger under ENABLE_DATA_CAPTURE instead of
    // escaping the worker task.
    override fun enableDataCapture() {
        backgroundWorker.submit {
            try {
                collectExitInfos()
            } catch (t: Throwable) {
                logger.trackInternalError(
                    ErrorCategory.ENABLE_DATA_CAPTURE,
                    t
                )
            }
        }
    }

    private fun collectExitInfos() {
        val maxNum = configService.appExitInfoBehavior.appExitInfoMaxNum()
        // A null package name queries the calling app's own package, and pid 0 asks for all of its
        // processes.
        val exitInfo = activityManager.getHistoricalProcessExitReasons(
            null,
            0,
            maxNum
        )

        // take at most MAX_NUM_AEI records
        val cappedInfo = exitInfo.take(MAX_NUM_AEI)
        val previouslyDeliveredIds = preferencesService.deliveredAeiIds
        // With capped A,B,C and stored {A,Z}, the new records are B and C and the stored set
        // becomes {A}, so keys no longer returned drop out.
        val newInfos = cappedInfo.filterNot {
            previouslyDeliveredIds.contains(exitInfoKey(it))
        }
        // stored delivered record IDs so they don't get sent again
        preferencesService.deliveredAeiIds = (cappedInfo - newInfos.toSet()).map {
            exitInfoKey(it)
        }.toSet()

        newInfos.forEach { info ->
            val record =
                constructAeiObject(info, versionChecker, configService.appExitInfoBehavior.getTraceMaxLimit())
            // Both counters are advanced once per crash record and stay null for every other
            // record.
            val crashNumber = record?.takeIf {
                isCrashRecord(it)
            }?.let {
                preferencesService.incrementAndGetCrashNumber()
            }
            val aeiCrashNumber = record?.takeIf {
                isCrashRecord(it)
            }?.let {
                preferencesService.incrementAndGetAeiCrashNumber()
            }

            // append as a new log
            record?.apply {
                /**
                 * The key is appended even when crash capture is disabled and no log is written,
                 * so a suppressed crash is not retried.
                 */
                captureData(noInputValidation) {
                    if (configService.autoDataCaptureBehavior.isNativeCrashCaptureEnabled || !isCrashRecord(
                            record
                        )
                    ) {
                        // The trace becomes the log message, or an empty string when there is
                        // none.
                        addLog(
                            AeiLogs.AeiLogData(record, crashNumber, aeiCrashNumber),
                            Severity.INFO,
                            record.trace ?: ""
                        )
                    }

                    // Appending inside each record's capture means records already handled stay
                    // marked if a later one throws.
                    preferencesService.deliveredAeiIds =
                        preferencesService.deliveredAeiIds + aeiRecordKey(record)
                }
            }
        }
    }

    companion object {
        /**
         * Caps how many exit records are processed per pass and is also what the capture error
         * handler is given.
         */
        const val MAX_NUM_AEI = 64
    }
}
