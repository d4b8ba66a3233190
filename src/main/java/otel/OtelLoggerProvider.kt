/*
 * Hands out OtelLogger wrappers over an OpenTelemetry Java provider, caching one for each
 * combination of name, version and schema URL.
 */
package otel

import attrs.AttributesBuilder
import logging2.Logger2
import logging2.LoggerProvider
import java.util.concurrent.ConcurrentHashMap

class OtelLoggerProvider(
    private val impl: io.opentelemetry.api.logs.LoggerProvider
) : LoggerProvider {
    private val loggers = ConcurrentHashMap<String, Logger2>()

    override fun getLogger(name: String,
                           version: String?,
                           schemaUrl: String?,
                           attributes: AttributesBuilder.() -> Unit
    ): Logger2 {
        // Nulls become the text "null", so name "a" with no version and no schema URL gives the
        // key "anullnull".
        val key = name + version + schemaUrl
        return loggers.getOrElse(key) {
            val builder = impl.loggerBuilder(name)
            schemaUrl?.let { builder.setSchemaUrl(it) }
            version?.let { builder.setInstrumentationVersion(it) }
            val otelJavaLogger = builder.build()
            val otelLogger = OtelLogger(otelJavaLogger)
            // On a race, putIfAbsent returns the logger stored first, so every caller shares that
            // one.
            loggers.putIfAbsent(key, otelLogger) ?: otelLogger
        }
    }
}
