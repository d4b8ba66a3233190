/*
 * A shared instance reporting the fixed version "1.2.0", either as text or parsed anew by
 * VersionParser into a Version on each call.
 */
package app.model;

import org.jetbrains.annotations.NotNull;

public final class VersionInfo {
    public static final VersionInfo instance = new VersionInfo();

    @NotNull
    public final String getVersion() {
        return "1.2.0";
    }

    @NotNull
    public final Version getVersionInfo() {
        return VersionParser.INSTANCE.parseVersion("1.2.0");
    }
}
