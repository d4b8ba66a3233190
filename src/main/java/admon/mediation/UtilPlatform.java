/*
 * Platform services for shared code: number formatting, memory figures, device volume, clock
 * values, OS checks, connectivity, logging, and local file and network I/O. Queries and readFile
 * return their result directly, while downloadFile and sendRequest report back through a
 * ConfigCallback instead of a return value.
 */
package admon.mediation;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import app.util2.ConfigCallback;
import app.util2.Logger2;

public interface UtilPlatform {
    @NotNull
    String formatStringDouble(double number, @NotNull String format);

    long getAvailableMemory();

    int getBuildNumber();

    int getDeviceVolumePercentage();

    long getLocalTimeOffset();

    long getLocalTimestampNativeMs();

    long getTotalMemory();

    boolean isAndroid();

    boolean isIOS();

    boolean isOnline();

    void log(@NotNull Logger2.LogLevel level, @NotNull String tag, @NotNull String message);

    @NotNull
    String readFile(@NotNull String url);

    void writeFile(@NotNull String filename, @NotNull String contents);

    void downloadFile(@NotNull String url, @NotNull ConfigCallback callback);

    void sendRequest(@NotNull String method, @NotNull String url, @NotNull String contentType, @NotNull Map<String, String> requestProperties, @NotNull String postData, @NotNull ConfigCallback callback);
}
