package telemetry.resource;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.common.AttributesBuilder;

import java.util.function.Predicate;

/**
 * Fluent builder. Each put drops a null key or null value silently instead of throwing, and
 * returns this for chaining.
 */
public class ResourceBuilder {

    public final AttributesBuilder attributesBuilder = Attributes.builder();

    public String schemaUrl;

    public ResourceBuilder put(String str, String str2) {
        if (str != null && str2 != null) {
            this.attributesBuilder.put(str, str2);
        }
        return this;
    }

    public ResourceBuilder putAll(Attributes attributes) {
        if (attributes != null) {
            this.attributesBuilder.putAll(attributes);
        }
        return this;
    }

    /**
     * Primitive values cannot be null, so only the key is checked.
     */
    public ResourceBuilder put(String str, long j) {
        if (str != null) {
            this.attributesBuilder.put(str, j);
        }
        return this;
    }

    /**
     * Only the other resource's attributes are copied. Its schema URL is not carried over.
     */
    public ResourceBuilder putAll(MetricsCollector resource) {
        if (resource != null) {
            this.attributesBuilder.putAll(resource.getAttributes());
        }
        return this;
    }

    public ResourceBuilder put(String str, double d) {
        if (str != null) {
            this.attributesBuilder.put(str, d);
        }
        return this;
    }

    public ResourceBuilder put(String str, boolean z) {
        if (str != null) {
            this.attributesBuilder.put(str, z);
        }
        return this;
    }

    public ResourceBuilder put(String str, String... strArr) {
        if (str != null && strArr != null) {
            this.attributesBuilder.put(str, strArr);
        }
        return this;
    }

    public ResourceBuilder put(String str, long... jArr) {
        if (str != null && jArr != null) {
            this.attributesBuilder.put(str, jArr);
        }
        return this;
    }

    public ResourceBuilder put(String str, double... dArr) {
        if (str != null && dArr != null) {
            this.attributesBuilder.put(str, dArr);
        }
        return this;
    }

    public ResourceBuilder put(String str, boolean... zArr) {
        if (str != null && zArr != null) {
            this.attributesBuilder.put(str, zArr);
        }
        return this;
    }

    public <T> ResourceBuilder put(AttributeKey<T> attributeKey, T t) {
        // Typed keys must also have a non-null, non-empty name. Entries that fail this check are
        // dropped.
        if (attributeKey != null && attributeKey.getKey() != null && !attributeKey.getKey().isEmpty() && t != null) {
            this.attributesBuilder.put(attributeKey, t);
        }
        return this;
    }

    public ResourceBuilder put(AttributeKey attributeKey, int i) {
        // Uses the same non-empty key rule as the typed put.
        if (attributeKey != null && attributeKey.getKey() != null && !attributeKey.getKey().isEmpty()) {
            this.attributesBuilder.put(attributeKey, i);
        }
        return this;
    }

    /**
     * The schema URL may still be null here. It is passed through unchanged.
     */
    public MetricsCollector build() {
        return MetricsCollector.create(this.attributesBuilder.build(), this.schemaUrl);
    }

    public ResourceBuilder removeIf(Predicate<AttributeKey<?>> predicate) {
        this.attributesBuilder.removeIf(predicate);
        return this;
    }

    public ResourceBuilder setSchemaUrl(String str) {
        this.schemaUrl = str;
        return this;
    }
}
