/*
 * Collects resource attributes through chained put calls plus an optional schema URL, and build
 * passes both to MetricsCollector.create. Most put overloads skip a null key or null value without
 * failing, so callers can pass optional data without checks. removeIf can drop entries already
 * added, as long as it runs before build.
 */
package telemetry.resource;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.common.AttributesBuilder;

import java.util.function.Predicate;

public class ResourceBuilder {

    public final AttributesBuilder attributesBuilder = Attributes.builder();

    public String schemaUrl;

    public ResourceBuilder put(String key, String value) {
        // A null key or value leaves the builder unchanged and still returns this for chaining.
        if (key != null && value != null) {
            this.attributesBuilder.put(key, value);
        }
        return this;
    }

    public ResourceBuilder putAll(Attributes attributes) {
        if (attributes != null) {
            this.attributesBuilder.putAll(attributes);
        }
        return this;
    }

    public ResourceBuilder put(String key, long value) {
        // A primitive value cannot be null, so only the key is checked, as in the double and
        // boolean forms.
        if (key != null) {
            this.attributesBuilder.put(key, value);
        }
        return this;
    }

    public ResourceBuilder putAll(MetricsCollector resource) {
        if (resource != null) {
            // Copies only the other resource's attributes; its schema URL is not taken over.
            this.attributesBuilder.putAll(resource.getAttributes());
        }
        return this;
    }

    public ResourceBuilder put(String key, double value) {
        if (key != null) {
            this.attributesBuilder.put(key, value);
        }
        return this;
    }

    public ResourceBuilder put(String key, boolean value) {
        if (key != null) {
            this.attributesBuilder.put(key, value);
        }
        return this;
    }

    public ResourceBuilder put(String key, String... values) {
        if (key != null && values != null) {
            this.attributesBuilder.put(key, values);
        }
        return this;
    }

    public ResourceBuilder put(String key, long... values) {
        if (key != null && values != null) {
            this.attributesBuilder.put(key, values);
        }
        return this;
    }

    public ResourceBuilder put(String key, double... values) {
        if (key != null && values != null) {
            this.attributesBuilder.put(key, values);
        }
        return this;
    }

    public ResourceBuilder put(String key, boolean... values) {
        if (key != null && values != null) {
            this.attributesBuilder.put(key, values);
        }
        return this;
    }

    public <T> ResourceBuilder put(AttributeKey<T> attributeKey, T value) {
        // Typed keys are also rejected when their name is empty, whereas the String-key forms
        // check only for null.
        if (attributeKey != null && attributeKey.getKey() != null && !attributeKey.getKey().isEmpty() && value != null) {
            this.attributesBuilder.put(attributeKey, value);
        }
        return this;
    }

    /**
     * Accepts a raw key with an int value, under the same key checks as the typed form.
     */
    public ResourceBuilder put(AttributeKey attributeKey, int value) {
        if (attributeKey != null && attributeKey.getKey() != null && !attributeKey.getKey().isEmpty()) {
            this.attributesBuilder.put(attributeKey, value);
        }
        return this;
    }

    public MetricsCollector build() {
        // The schema URL may still be null here and is passed on as it is.
        return MetricsCollector.create(this.attributesBuilder.build(), this.schemaUrl);
    }

    public ResourceBuilder removeIf(Predicate<AttributeKey<?>> predicate) {
        this.attributesBuilder.removeIf(predicate);
        return this;
    }

    public ResourceBuilder setSchemaUrl(String schemaUrl) {
        this.schemaUrl = schemaUrl;
        return this;
    }
}
