/*
 * Adapts the library's Logger2 interface onto an OpenTelemetry Java Logger. Each log call builds
 * one record on the wrapped logger, copies over only the arguments that are non-null, collects
 * attributes through an AttributesBuilder, and then emits the record.
 */
package otel

import attrs.AttributesBuilder
import contextadapter.ContextKeyRepository
import contextadapter.OtelJavaContextAdapter
import io.opentelemetry.api.logs.Logger
import logging2.Logger2
import otelcontext.OtelContext
import logs2.SeverityLevel
import java.util.concurrent.TimeUnit

class OtelLogger(
    private val impl: Logger,
    private val contextKeyRepository: ContextKeyRepository = ContextKeyRepository.INSTANCE
) : Logger2 {
    override fun log(body: String?,
                     timestamp: Long?,
                     observedTimestamp: Long?,
                     context: OtelContext?,
                     severity: SeverityLevel?,
                     severityText: String?,
                     attributes: AttributesBuilder.() -> Unit) {
        // A fresh builder is made for each call, so nothing carries over between log calls. The
        // emit on the last line must come after every setter.
        val record = impl.logRecordBuilder()
        body?.let { record.setBody(it) }
        timestamp?.let { record.setTimestamp(it, TimeUnit.NANOSECONDS) }
        observedTimestamp?.let {
            record.setObservedTimestamp(it, TimeUnit.NANOSECONDS)
        }
        context?.let { record.setContext(OtelJavaContextAdapter(it, contextKeyRepository)) }
        severity?.let { record.setSeverity(it.convertToOtelJava()) }
        severityText?.let { record.setSeverityText(it) }
        val attrsB = AttributesBuilder()
        attributes(attrsB)
        record.setAllAttributes(attrsB.otelJavaAttributes())
        record.emit()
    }
}
