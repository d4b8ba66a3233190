package app.lifecycle;

import io.opentelemetry.sdk.common.Clock;

/**
 * Anchors a clock reading; later times are derived from the elapsed nano time.
 */
public final class TimeAnchor {

  public final Clock clock;
  public final long startTime;
  public final long startNanos;

  public TimeAnchor(final Clock clock, final long startTime, final long startNanos) {
    this.clock = clock;
    this.startTime = startTime;
    this.startNanos = startNanos;
  }

  /**
   * Create a {@link TimeAnchor} at the current time.
   */
  public static TimeAnchor create(final Clock clock) {
    // Both readings are taken back to back, so they describe the same moment.
    return new TimeAnchor(clock, clock.now(), clock.nanoTime());
  }

  public long currentTime() {
    // Only nanoTime differences are added, so later changes to now() have no effect; this assumes
    // both readings share a unit, e.g. 1000 + (80 - 50) = 1030.
    return startTime + (clock.nanoTime() - startNanos);
  }

  public long getStartTime() {
    return startTime;
  }
}
