package logs;

import instrumentation.InstrumentationScopeInfo;

import logs.data.Body;
import logs.data.ReadableLogRecord;

import logs.severity.Severity;

import telemetry.resource.MetricsCollector;

import trace.SpanContext;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.incubator.common.ExtendedAttributes;

/** A log record that also exposes its extended attributes. */
public interface ExtendedLogRecord extends ReadableLogRecord {

  /** Returns the attributes, derived from the extended attributes. */
  @Override
  @Deprecated
  default Attributes getAttributes() {
    // The plain attributes are rebuilt from the extended attributes on every call, so implementers
    // only supply getExtendedAttributes and both views stay consistent. Overriding this method on
    // its own could make the two views disagree.
    return getExtendedAttributes().asAttributes();
  }

  /** Returns the body. */
  @Override
  @Deprecated
  Body getBody();

  /** Returns the extended attributes. */
  ExtendedAttributes getExtendedAttributes();

  /** Returns the instrumentation scope info. */
  @Override
  InstrumentationScopeInfo getInstrumentationScopeInfo();

  /** Returns the observed timestamp in nanoseconds since epoch. */
  @Override
  long getObservedTimestampEpochNanos();

  /** Returns the resource. */
  @Override
  MetricsCollector getResource();

  /** Returns the severity. */
  @Override
  Severity getSeverity();

  /** Returns the severity text. */
  @Override
  String getSeverityText();

  /** Returns the span context. */
  @Override
  SpanContext getSpanContext();

  /** Returns the timestamp in nanoseconds since epoch. */
  @Override
  long getTimestampEpochNanos();

  /** Returns the total number of attributes. */
  @Override
  int getTotalAttributeCount();
}
