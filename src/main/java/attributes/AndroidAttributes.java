/*
 * Defines two OpenTelemetry string attribute keys under the android prefix; they are final and
 * built once, so callers share the same key objects.
 */
package attributes;

import io.opentelemetry.api.common.AttributeKey;

public abstract class AndroidAttributes {
    public static final AttributeKey<String> ANDROID_OS_API_LEVEL_KEY = AttributeKey.stringKey("android.os.api_level");

    public static final AttributeKey<String> ANDROID_STATE_KEY = AttributeKey.stringKey("android.state");
}
