/*
 * Declares one callback that receives a URL string and a data string.
 */
package app.webdata;

import org.jetbrains.annotations.NotNull;

public interface WebDataCollector {
    void collectWebData(@NotNull String url, @NotNull String data);
}
