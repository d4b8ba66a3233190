package logging2

import logscope.LogScope

/**
 * Implement interface to support creation of a logger instance
 */
public interface LoggerProvider {

    /**
     * Only name is required, and the scope lambda defaults to a no-op.
     */
    public fun getLogger(
        name: String,
        version: String? = null,
        schemaUrl: String? = null,
        scope: LogScope.() -> Unit = {},
    ): Logger2
}
