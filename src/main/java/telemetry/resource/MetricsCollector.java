package telemetry.resource;

import io.opentelemetry.api.common.Attributes;

/**
 * The resource that ResourceBuilder builds and ResourceImpl holds: attributes and a schema URL.
 */
public abstract class MetricsCollector {

    public static MetricsCollector create(Attributes attributes, String schemaUrl) {
        return new ResourceImpl(schemaUrl, attributes);
    }

    public abstract Attributes getAttributes();

    public abstract String getSchemaUrl();
}
