/*
 * Defines four OpenTelemetry string attribute keys for device id, manufacturer and model, each
 * built once by AttributeKey.stringKey and final.
 */
package attributes;

import io.opentelemetry.api.common.AttributeKey;

public abstract class DeviceAttributes {
    public static final AttributeKey<String> DEVICE_ID_KEY = AttributeKey.stringKey("device.id");
    public static final AttributeKey<String> DEVICE_MANUFACTURER_KEY = AttributeKey.stringKey("device.manufacturer");

    /**
     * Model identifier and model name are separate keys, so one record can carry both values
     * without either replacing the other.
     */
    public static final AttributeKey<String> DEVICE_MODEL_IDENTIFIER_KEY = AttributeKey.stringKey("device.model.identifier");

    public static final AttributeKey<String> DEVICE_MODEL_NAME_KEY = AttributeKey.stringKey("device.model.name");
}
