/*
 * Turns a version string into a Version, giving INVALID_VERSION when the string is malformed.
 */
package app.model

object VersionParser {
    internal val INVALID_VERSION = Version(0, 0, 0)

    fun parseVersion(original: String): Version {
        // Drops everything from the first hyphen on, so "1.2.3-beta" parses as 1.2.3.
        val baseVersion = original.split("-").first()
        val versionComponents = baseVersion.split(".")
        if (versionComponents.size != 3) return INVALID_VERSION
        // A non-numeric part makes toInt throw, which maps to INVALID_VERSION.
        return runCatching {
            Version(
                versionComponents[0].toInt(),
                versionComponents[1].toInt(),
                versionComponents[2].toInt()
            )
        }.getOrDefault(INVALID_VERSION)
    }
}
