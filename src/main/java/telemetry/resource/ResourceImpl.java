/*
 * Resource value holding a required attribute set and a nullable schema URL, with equality and
 * hashing over both fields.
 */
package telemetry.resource;

import io.opentelemetry.api.common.Attributes;

import java.util.Objects;

public final class ResourceImpl extends MetricsCollector {

    public final String schemaUrl;
    public final Attributes attributes;

    public ResourceImpl(String schemaUrl, Attributes attributes) {
        this.schemaUrl = schemaUrl;
        Objects.requireNonNull(attributes, "Null attributes");
        this.attributes = attributes;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Equality accepts any MetricsCollector and compares through its getters, treating two
        // null schema URLs as equal.
        if (obj instanceof MetricsCollector) {
            MetricsCollector resource = (MetricsCollector) obj;
            if (this.schemaUrl == null ? resource.getSchemaUrl() != null : !this.schemaUrl.equals(resource.getSchemaUrl())) {
                return false;
            }
            return this.attributes.equals(resource.getAttributes());
        }
        return false;
    }

    @Override
    public Attributes getAttributes() {
        return this.attributes;
    }

    @Override 
    public String getSchemaUrl() {
        return this.schemaUrl;
    }

    @Override
    public int hashCode() {
        int hashCode;
        if (this.schemaUrl == null) {
            hashCode = 0;
        } else {
            hashCode = this.schemaUrl.hashCode();
        }
        // With a null schema URL the left side is (0 ^ 1000003) * 1000003, which is then XORed
        // with the attributes hash, so equal fields give equal hashes.
        return ((hashCode ^ 1000003) * 1000003) ^ this.attributes.hashCode();
    }

    @Override
    public String toString() {
        return "Resource{schemaUrl=" + this.schemaUrl + ", attributes=" + this.attributes + "}";
    }
}
