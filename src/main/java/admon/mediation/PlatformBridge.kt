/*
 * Supplies the Android side of UtilPlatform. Device facts come from DeviceInfo, file access from
 * FileManager and network calls from ServerRequests, while logging goes through android.util.Log.
 * Time and number formatting are computed with java.util classes. Only getBuildNumber reaches app
 * state, through the activity held by ActivityHolder; the other methods delegate or compute
 * directly.
 */
package admon.mediation

import android.util.Log
import app.util2.ConfigCallback
import app.util2.DeviceInfo
import app.util2.FileManager
import app.util2.Logger2
import app.util2.ServerRequests
import java.util.Calendar
import java.util.Formatter
import java.util.Locale

/**
 * Implementation of [UtilPlatform] that uses the Android API.
 */
class PlatformBridge : UtilPlatform {

    override fun getAvailableMemory(): Long = DeviceInfo.instance.getAvailableMemory()

    override fun getBuildNumber(): Int {
        // The !! throws NullPointerException if ActivityHolder has no activity yet, so this must
        // run after one is set.
        val context = ActivityHolder.instance.activity!!
        // versionCode is the int build number, read with flags 0.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }

    override fun getDeviceVolumePercentage(): Int = DeviceInfo.instance.getDeviceVolumePercentage()

    /**
     * The offset is taken at the current instant, so daylight saving is included; a UTC+1 zone
     * during summer time returns 7200000.
     */
    override fun getLocalTimeOffset(): Long {
        val calendar = Calendar.getInstance()
        val currentLocalTime = calendar.timeInMillis
        val timeZone = calendar.timeZone
        return timeZone.getOffset(currentLocalTime).toLong()
    }

    /**
     * Calendar.timeInMillis is epoch milliseconds, independent of the time zone; adding
     * getLocalTimeOffset gives local wall-clock milliseconds.
     */
    override fun getLocalTimestampNativeMs(): Long = Calendar.getInstance().getTimeInMillis()

    override fun getTotalMemory(): Long = DeviceInfo.instance.getTotalMemory()

    override fun isAndroid(): Boolean = true

    override fun isIOS(): Boolean = false

    override fun isOnline(): Boolean = DeviceInfo.instance.isOnline()

    override fun log(logLevel: Logger2.LogLevel, tag: String, message: String) {
        // Only DEBUG, WARN and ERROR reach Logcat; any other level is dropped by the empty else
        // branch.
        when (logLevel) {
            Logger2.LogLevel.DEBUG -> Log.d(tag, message)
            Logger2.LogLevel.WARN -> Log.w(tag, message)
            Logger2.LogLevel.ERROR -> Log.e(tag, message)
            else -> {}
        }
    }

    override fun readFile(source: String): String = FileManager.instance.readFile(source)

    override fun sendRequest(
        url: String,
        controller: String,
        action: String,
        data: Map<String, String>,
        userHashParams: String,
        callback: ConfigCallback
    ) = ServerRequests.instance.sendRequest(url, controller, action, data, userHashParams, callback)

    override fun writeFile(destination: String, content: String) = FileManager.instance.writeFile(destination, content)

    override fun downloadFile(source: String, callback: ConfigCallback) =
        ServerRequests.instance.downloadFile(source, callback)

    override fun formatStringDouble(value: Double, format: String): String {
        // Locale.US fixes the decimal separator as a dot whatever the device locale is, so "%.2f"
        // with 3.14159 yields "3.14".
        val formatter = Formatter(Locale.US)
        formatter.format(format, value)
        // Concatenating with "" calls Formatter.toString, which returns the formatted text; it is
        // read before close because close releases the formatter.
        val s = "" + formatter
        formatter.close()
        return s
    }
}
