package app.lifecycle;

import app.common.Clock;
import app.common.OperationResult;

import app.diagnostics.DiagnosticsLogger;

import app.otel.internal.EventSink;

import telemetry.resource.MetricsCollector;

import java.util.List;
import java.util.function.Supplier;

/**
 * Shared state of a component: its clock, provider, metrics, instance supplier, logger,
 * interceptors and event sink, and the result of its shutdown.
 */
public final class ManagedComponent {

  public final Clock clock;
  public final ComponentProvider component;
  public final boolean special;
  public final MetricsCollector metrics;
  public final Supplier instanceSupplier;
  public final DiagnosticsLogger logger;
  public final EventSink eventSink;

  // Composite of the given interceptors
  public final InterceptorComposite interceptors;

  // Result of the first shutdown call; later calls return the same result
  public final Object lock = new Object();
  /**
   * Volatile so isShutdownStarted can read it without taking the lock.
   */
  public volatile OperationResult shutdownFuture = null;

  public ManagedComponent(final Clock clock,
                          final ComponentProvider component,
                          final MetricsCollector metrics,
                          final Supplier instanceSupplier,
                          final DiagnosticsLogger logger,
                          final List interceptors,
                          EventSink eventSink) {
    this.clock = clock;
    this.component = component;
    // Fixed at construction from the provider's type.
    this.special = component instanceof SpecialComponent;
    this.metrics = metrics;
    this.instanceSupplier = instanceSupplier;
    this.logger = logger;
    // Built once from the list; later changes to the list are not reflected in the stored
    // composite.
    this.interceptors = InterceptorComposite.composite(interceptors);
    this.eventSink = eventSink;
  }

  public InterceptorComposite getInterceptors() {
    return interceptors;
  }

  public Clock getClock() {
    return clock;
  }

  public EventSink getEventSink() {
    return eventSink;
  }

  public ComponentProvider getComponent() {
    return component;
  }

  public MetricsCollector getMetrics() {
    return metrics;
  }

  public DiagnosticsLogger getLogger() {
    return logger;
  }

  public <A> A getInstance() {
    // Unchecked cast; a wrong type argument fails with ClassCastException at the caller.
    return (A) instanceSupplier.get();
  }

  public boolean isShutdownStarted() {
    // True once shutdown has been called, even if the returned result has not completed.
    return shutdownFuture != null;
  }

  public boolean isSpecial() {
    return special;
  }

  /**
   * Shuts down the interceptors on the first call and returns the same result on later calls.
   */
  public OperationResult shutdown() {
    synchronized (lock) {
      // The check and the assignment share the lock, so the interceptors shut down at most once.
      return shutdownFuture == null ? (shutdownFuture = interceptors.shutdown()) : shutdownFuture;
    }
  }

}
