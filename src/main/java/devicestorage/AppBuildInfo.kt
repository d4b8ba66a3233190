package devicestorage

import android.content.pm.ApplicationInfo
import com.squareup.moshi.Json

internal class AppBuildInfo(
    appInfo: ApplicationInfo
) {

    /**
     * Debug means the debuggable bit is set in the app's flags.
     */
    val isDebug: Boolean = (appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * Only DEV or PROD come from here, never UNKNOWN.
     */
    val environment: Environment = if (isDebug) { Environment.DEV } else { Environment.PROD }

    /**
     * For the purpose of reporting environment, this object only supports dev and prod build
     * types.
     */
    internal enum class Environment(val value: String) {

        @Json(name = "dev")
        DEV("dev"),

        @Json(name = "prod")
        PROD("prod"),

        /**
         * The value to use in instances where the environment is unknown.
         */
        @Json(name = "UNKNOWN")
        UNKNOWN("UNKNOWN")
    }
}
