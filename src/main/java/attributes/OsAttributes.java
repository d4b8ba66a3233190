/*
 * Defines five OpenTelemetry string attribute keys under the os prefix: build id, description,
 * name, type and version. Each is built once by AttributeKey.stringKey and is final, so it cannot
 * be reassigned.
 */
package attributes;

import io.opentelemetry.api.common.AttributeKey;

public abstract class OsAttributes {
    public static final AttributeKey<String> OS_BUILD_ID_KEY = AttributeKey.stringKey("os.build_id");
    public static final AttributeKey<String> OS_DESCRIPTION_KEY = AttributeKey.stringKey("os.description");
    public static final AttributeKey<String> OS_NAME_KEY = AttributeKey.stringKey("os.name");
    public static final AttributeKey<String> OS_TYPE_KEY = AttributeKey.stringKey("os.type");
    public static final AttributeKey<String> OS_VERSION_KEY = AttributeKey.stringKey("os.version");
}
