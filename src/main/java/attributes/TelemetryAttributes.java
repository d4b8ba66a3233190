/*
 * Defines OpenTelemetry string attribute keys for the telemetry distribution (name, version) and
 * the SDK (language, name, version).
 */
package attributes;

import io.opentelemetry.api.common.AttributeKey;

public abstract class TelemetryAttributes {
    public static final AttributeKey<String> TELEMETRY_DISTRO_NAME_KEY = AttributeKey.stringKey("telemetry.distro.name");
    public static final AttributeKey<String> TELEMETRY_DISTRO_VERSION_KEY = AttributeKey.stringKey("telemetry.distro.version");
    /**
     * All five keys are typed as String, so version numbers must be recorded as text rather than
     * numbers.
     */
    public static final AttributeKey<String> TELEMETRY_SDK_LANGUAGE_KEY = AttributeKey.stringKey("telemetry.sdk.language");
    public static final AttributeKey<String> TELEMETRY_SDK_NAME_KEY = AttributeKey.stringKey("telemetry.sdk.name");
    public static final AttributeKey<String> TELEMETRY_SDK_VERSION_KEY = AttributeKey.stringKey("telemetry.sdk.version");
}
