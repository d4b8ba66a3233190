package app.otel.internal;

import Ke.g_2;
import Ke.h_2;
import Ke.i_2;

public abstract class InstrumentationScopeMapper {
    /**
     * Only name, version and schema URL are carried over, and the scope's attributes are dropped.
     */
    public static g_2 toInstrumentationLibraryInfo(h_2 instrumentationScopeInfo) {
        return g_2.create(instrumentationScopeInfo.getName(), instrumentationScopeInfo.getVersion(), instrumentationScopeInfo.getSchemaUrl());
    }

    /**
     * Version and schema URL are set only when non-null, leaving the builder's defaults otherwise.
     */
    public static h_2 toInstrumentationScopeInfo(g_2 instrumentationLibraryInfo) {
        i_2 builder = h_2.builder(instrumentationLibraryInfo.getName());
        if (instrumentationLibraryInfo.getVersion() != null) {
            builder.setVersion(instrumentationLibraryInfo.getVersion());
        }
        if (instrumentationLibraryInfo.getSchemaUrl() != null) {
            builder.setSchemaUrl(instrumentationLibraryInfo.getSchemaUrl());
        }
        return builder.build();
    }
}
