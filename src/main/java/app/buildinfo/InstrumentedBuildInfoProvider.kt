/*
 * Exposes build ID, type, flavor and React Native bundle ID from the instrumented project config
 * as a BuildInfo, built on first access and reused afterward.
 */
package app.buildinfo

import io.embrace.android.embracesdk.internal.config.instrumented.schema.InstrumentedConfig

class InstrumentedBuildInfoProvider(private val instrumentedConfig: InstrumentedConfig) : BuildInfoProvider {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads build one instance.
     */
    private val buildInfoLazy = lazy {
        BuildInfo(
            instrumentedConfig.project.buildId,
            instrumentedConfig.project.buildType,
            instrumentedConfig.project.buildFlavor,
            instrumentedConfig.project.reactNativeBundleId
        )
    }

    override val buildInfo: BuildInfo
        get() = buildInfoLazy.value
}
