// PlatformImplementations is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.compat

import kotlin.internal.PlatformImplementations

internal open class ThrowableSuppressionCompat : PlatformImplementations() {
    /**
     * Reads the SDK level once, by reflection, so this class still loads where android.os.Build is
     * absent; any failure or a non-positive value leaves sdkInt null.
     */
    private object SdkVersion {
        val sdkInt: Int?

        init {
            val version = try {
                val field = Class.forName("android.os.Build\$VERSION").getField("SDK_INT")
                field.get(null).takeIf { it is Int } as Int?
            } catch (throwable: Throwable) {
                null
            }
            sdkInt = if (version != null && version > 0) version else null
        }
    }

    /**
     * True when the SDK level is unknown, as on a plain JVM, or is 19 or higher; for example, 18
     * selects the superclass fallback.
     */
    private val isAtLeastV19: Boolean
        get() = SdkVersion.sdkInt == null || SdkVersion.sdkInt >= 19

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isAtLeastV19) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    /**
     * Follows the same version rule as addSuppressed and wraps the suppressed array as a list.
     */
    override fun getSuppressed(exception: Throwable): List<Throwable> {
        return if (isAtLeastV19) exception.suppressed.asList() else super.getSuppressed(exception)
    }
}
