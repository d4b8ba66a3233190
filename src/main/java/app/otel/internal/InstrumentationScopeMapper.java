/*
 * Converts between OpenTelemetry's InstrumentationScopeInfo and InstrumentationLibraryInfo by
 * copying name, version and schema URL.
 */
package app.otel.internal;

import io.opentelemetry.sdk.common.InstrumentationLibraryInfo;
import io.opentelemetry.sdk.common.InstrumentationScopeInfo;
import io.opentelemetry.sdk.common.InstrumentationScopeInfoBuilder;

public abstract class InstrumentationScopeMapper {
    /**
     * Scope attributes have no counterpart in InstrumentationLibraryInfo and are dropped.
     */
    public static InstrumentationLibraryInfo toInstrumentationLibraryInfo(InstrumentationScopeInfo instrumentationScopeInfo) {
        return InstrumentationLibraryInfo.create(instrumentationScopeInfo.getName(), instrumentationScopeInfo.getVersion(), instrumentationScopeInfo.getSchemaUrl());
    }

    public static InstrumentationScopeInfo toInstrumentationScopeInfo(InstrumentationLibraryInfo instrumentationLibraryInfo) {
        InstrumentationScopeInfoBuilder builder = InstrumentationScopeInfo.builder(instrumentationLibraryInfo.getName());
        // Version and schema URL are set only when non-null, leaving the builder's defaults
        // otherwise.
        if (instrumentationLibraryInfo.getVersion() != null) {
            builder.setVersion(instrumentationLibraryInfo.getVersion());
        }
        if (instrumentationLibraryInfo.getSchemaUrl() != null) {
            builder.setSchemaUrl(instrumentationLibraryInfo.getSchemaUrl());
        }
        return builder.build();
    }
}
