/*
 * Gathers the app's disk footprint and the free space on the data partition off the calling
 * thread, and caches the result for later reads. precomputeValues hands refreshState to the
 * background worker. refreshState first saves the app and OS versions, and an install date once,
 * to preferences. It then reads free bytes from StatFs and, when disk-usage capture is enabled,
 * sums the package's storage stats through queryAppDiskUsage. The result lands in the volatile
 * diskUsage field that getDiskUsage returns, so callers see null until the worker has run.
 */
package devicestorage

import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Process
import android.os.StatFs
import android.os.storage.StorageManager
import app.clock.Clock
import app.envelope2.EnvelopeResourceSource
import app.logging.InternalErrorType
import app.logging.InternalLogger
import app.prefs.PreferencesService
import app.telemetry.behavior.SdkBehaviorConfig
import app.worker.BackgroundWorker
import io.embrace.android.embracesdk.internal.payload.EnvelopeResource
import java.util.UUID

internal class DiskUsageCollector(
    resourceSource: Lazy<EnvelopeResourceSource>,
    private val context: Context,
    private val storageStatsManager: Lazy<StorageStatsManager?>,
    private val configService: SdkBehaviorConfig,
    private val preferencesService: PreferencesService,
    private val metadataBackgroundWorker: BackgroundWorker,
    private val clock: Clock,
    private val logger: InternalLogger
) : CruxHolder {

    @Volatile
    private var diskUsage: DiskUsage? = null

    /**
     * Resolved on first use inside refreshState, so the resource source is not touched until the
     * worker runs.
     */
    private val envelopeResource: EnvelopeResource by lazy {
        resourceSource.value.getEnvelopeResource()
    }
    /**
     * Created once against the data directory and reused on each refresh, with freeBytes read
     * fresh each time.
     */
    private val statFs: StatFs by lazy {
        StatFs(Environment.getDataDirectory().path)
    }

    /**
     * Stores the app and OS versions and the install date, then gathers disk usage. Runs on the
     * background worker.
     */
    private fun refreshState() {
        preferencesService.appVersion = envelopeResource.appVersion
        preferencesService.osVersion = envelopeResource.osVersion
        // The install date is set only when none is stored, so the first refresh records it and
        // later ones keep it.
        if (preferencesService.installDate == null) {
            preferencesService.installDate = clock.now()
        }

        val statFs = statFs
        val free = statFs.freeBytes

        if (configService.autoDataCaptureBehavior.isDiskUsageCaptureEnabled()) {
            val appDiskUsage = queryAppDiskUsage(
                storageStatsManager.value,
                context.packageManager,
                context.packageName
            )

            // A null usage means the query threw, or there was no stats manager or package info;
            // the record is then left to the fallback below.
            if (appDiskUsage != null) {
                diskUsage = DiskUsage(
                    appDiskUsage,
                    free
                )
            }
        }

        if (diskUsage == null) {
            // either we dont collect disk usage stats or failed to fetch them, so fallback to
            // without it
            diskUsage = DiskUsage(
                null,
                free
            )
        }

    }

    @Suppress("DEPRECATION")
    private fun queryAppDiskUsage(
        storageStatsManager: StorageStatsManager?,
        packageManager: PackageManager,
        packageName: String?
    ): Long? {
        var result: Long? = null

        try {
            // packageName!! throws on null, which the catch below turns into a logged error and a
            // null result.
            val packageInfo: PackageInfo? = packageManager.getPackageInfo(packageName!!, 0)
            val uuid: UUID = StorageManager.UUID_DEFAULT

            if (packageInfo?.packageName != null && storageStatsManager != null) {
                val storageStats: StorageStats = storageStatsManager.queryStatsForPackage(
                    uuid,
                    packageInfo.packageName,
                    Process.myUserHandle()
                )
                val appBytes = storageStats.appBytes
                val fileBytes = storageStats.dataBytes
                val cacheBytes = storageStats.cacheBytes
                // Sum of code, data and cache bytes; for example 4000 + 1500 + 500 gives 6000.
                result = appBytes + fileBytes + cacheBytes
            }
        } catch (exc: Exception) {
            // Any exception from the lookup or the stats query is reported here and leaves result
            // null.
            logger.trackInternalError(InternalErrorType.DISK_STAT_CAPTURE_FAIL, exc)
        }
        return result
    }

    /**
     * Returns the [DiskUsage], or null until the values have been computed.
     */
    override fun getDiskUsage(): DiskUsage? = diskUsage

    override fun precomputeValues() {
        // Returns at once; the refresh runs whenever the worker picks it up.
        metadataBackgroundWorker.submit {
            refreshState()
        }
    }
}
