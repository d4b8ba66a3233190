package devicestorage

/**
 * Information about disk usage
 */
internal data class DiskUsage(
    val appDiskUsage: Long?,
    val deviceDiskFree: Long?
)
