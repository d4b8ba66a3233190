/*
 * Defines OpenTelemetry string attribute keys for log records: file name and path, each with a
 * separate resolved form, the output stream, and a record's original text and unique id.
 */
package attributes;

import io.opentelemetry.api.common.AttributeKey;

public abstract class LogAttributes {
    public static final AttributeKey<String> LOG_FILE_NAME_KEY = AttributeKey.stringKey("log.file.name");
    /**
     * Each resolved key sits beside its plain key, so the given and resolved file names can both
     * be attached to one record.
     */
    public static final AttributeKey<String> LOG_FILE_NAME_RESOLVED_KEY = AttributeKey.stringKey("log.file.name_resolved");
    public static final AttributeKey<String> LOG_FILE_PATH_KEY = AttributeKey.stringKey("log.file.path");
    public static final AttributeKey<String> LOG_FILE_PATH_RESOLVED_KEY = AttributeKey.stringKey("log.file.path_resolved");

    public static final AttributeKey<String> LOG_IOSTREAM_KEY = AttributeKey.stringKey("log.iostream");
    /**
     * All keys here are typed as String, so the original record and its uid must be stored as
     * text.
     */
    public static final AttributeKey<String> LOG_RECORD_ORIGINAL_KEY = AttributeKey.stringKey("log.record.original");
    public static final AttributeKey<String> LOG_RECORD_UID_KEY = AttributeKey.stringKey("log.record.uid");
}
