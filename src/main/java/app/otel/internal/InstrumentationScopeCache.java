/*
 * Caches one instance per instrumentation scope, built by a supplied factory from an
 * InstrumentationScopeInfo. get picks one of four ConcurrentHashMap trees depending on which of
 * version and schema URL are non-null, so each combination is keyed separately. Each newly created
 * instance is also recorded in an identity set guarded by lock, which getComponents copies into an
 * unmodifiable snapshot.
 */
package app.otel.internal;

import io.opentelemetry.sdk.common.InstrumentationScopeInfo;

import io.opentelemetry.api.common.Attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class InstrumentationScopeCache {
    public final Function factory;

    /**
     * Each of the four maps covers one null pattern of version and schema URL; the multi-key ones
     * nest a map per name, and with both keys a further map per version.
     */
    public final Map tracersByName = new ConcurrentHashMap();

    public final Map tracersByNameAndVersion = new ConcurrentHashMap();

    public final Map tracersByNameAndSchemaUrl = new ConcurrentHashMap();

    public final Map tracersByNameVersionAndSchemaUrl = new ConcurrentHashMap();

    public final Object lock = new Object();

    /**
     * Identity-based, so instances that are equal but distinct objects are all kept.
     */
    public final Set instances = Collections.newSetFromMap(new IdentityHashMap());

    public InstrumentationScopeCache(Function<InstrumentationScopeInfo, Object> factory) {
        this.factory = factory;
    }

    /**
     * The map factories ignore their argument; it only satisfies the computeIfAbsent function
     * shape.
     */
    public static Map createVersionMap(String name) {
        return new ConcurrentHashMap();
    }

    public static Map createSchemaMap(String version) {
        return new ConcurrentHashMap();
    }

    public static Map createVersionOnlyMap(String name) {
        return new ConcurrentHashMap();
    }

    public static Map createSchemaOnlyMap(String name) {
        return new ConcurrentHashMap();
    }

    public final Object createWithAttributes(Attributes attributes, final String name) {
        return register(InstrumentationScopeInfo.builder(name).setAttributes(attributes).build());
    }

    public final Object createWithSchemaUrl(final String name, final Attributes attributes, final String schemaUrl) {
        return register(InstrumentationScopeInfo.builder(name).setSchemaUrl(schemaUrl).setAttributes(attributes).build());
    }

    public final Object createWithVersion(final String name, final Attributes attributes, final String version) {
        return register(InstrumentationScopeInfo.builder(name).setVersion(version).setAttributes(attributes).build());
    }

    public final Object createWithVersionAndSchemaUrl(final String name, final String version, final Attributes attributes, final String schemaUrl) {
        return register(InstrumentationScopeInfo.builder(name).setVersion(version).setSchemaUrl(schemaUrl).setAttributes(attributes).build());
    }

    /**
     * The factory runs outside the lock; only the set insertion is synchronized, matching the lock
     * getComponents reads under.
     */
    public final Object register(InstrumentationScopeInfo scopeInfo) {
        Object instance = this.factory.apply(scopeInfo);
        synchronized (this.lock) {
            this.instances.add(instance);
        }
        return instance;
    }

    /**
     * Attributes are not part of any key: a later call with the same name, version and schema URL
     * but other attributes returns the first instance. ConcurrentHashMap.computeIfAbsent applies
     * its function at most once per absent key, so register runs once per distinct key, and a null
     * name throws because ConcurrentHashMap rejects null keys. Example: version "1.0" with a null
     * schema URL lands in tracersByNameAndVersion under the name, then under "1.0".
     */
    public Object get(final String name, final String version, final String schemaUrl, final Attributes attributes) {
        return (version == null || schemaUrl == null) ? version != null ? ((Map) this.tracersByNameAndVersion.computeIfAbsent(name, new Function() {
            @Override
            public final Object apply(Object key) {
                return InstrumentationScopeCache.createVersionOnlyMap((String) key);
            }
        })).computeIfAbsent(version, new Function() {
            @Override
            public final Object apply(Object key) {
                return InstrumentationScopeCache.this.createWithVersion(name, attributes, (String) key);
            }
        }) : schemaUrl != null ? ((Map) this.tracersByNameAndSchemaUrl.computeIfAbsent(name, new Function() {
            @Override
            public final Object apply(Object key) {
                return InstrumentationScopeCache.createSchemaOnlyMap((String) key);
            }
        })).computeIfAbsent(schemaUrl, new Function() {
            @Override
            public final Object apply(Object key) {
                return InstrumentationScopeCache.this.createWithSchemaUrl(name, attributes, (String) key);
            }
        }) : this.tracersByName.computeIfAbsent(name, new Function() {
            @Override
            public final Object apply(Object key) {
                return InstrumentationScopeCache.this.createWithAttributes(attributes, (String) key);
            }
        }) : ((Map) ((Map) this.tracersByNameVersionAndSchemaUrl.computeIfAbsent(name, new Function() {
            @Override
            public final Object apply(Object key) {
                return InstrumentationScopeCache.createVersionMap((String) key);
            }
        })).computeIfAbsent(version, new Function() {
            @Override
            public final Object apply(Object key) {
                return InstrumentationScopeCache.createSchemaMap((String) key);
            }
        })).computeIfAbsent(schemaUrl, new Function() {
            @Override
            public final Object apply(Object key) {
                return InstrumentationScopeCache.this.createWithVersionAndSchemaUrl(name, version, attributes, (String) key);
            }
        });
    }

    /**
     * Copies under the lock so callers iterate a stable list even while get adds instances.
     */
    public Collection<Object> getComponents() {
        Collection<Object> collectionUnmodifiableCollection;
        synchronized (this.lock) {
            collectionUnmodifiableCollection = Collections.unmodifiableCollection(new ArrayList(this.instances));
        }
        return collectionUnmodifiableCollection;
    }
}
