/*
 * Configures a logger provider by adding log record processors and by setting its resource through
 * a Block.
 */
package tracing;

import logs.LogRecordHandler;

import org.jetbrains.annotations.NotNull;

import app.function.Block;

public interface LoggerProviderBuilder {
    void addLogRecordProcessor(@NotNull LogRecordHandler processor);

    void resource(@NotNull Block block);
}
