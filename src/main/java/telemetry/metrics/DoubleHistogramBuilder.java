/*
 * Fluent builder for double histograms; the default bucket-boundary advice ignores its list and
 * returns this builder unchanged.
 */
package telemetry.metrics;

import java.util.List;

public interface DoubleHistogramBuilder {
  DoubleHistogramBuilder setDescription(String description);

  DoubleHistogramBuilder setUnit(String unit);

  LongHistogramBuilder ofLongs();

  DoubleHistogram build();

  default DoubleHistogramBuilder setExplicitBucketBoundariesAdvice(List<Double> bucketBoundaries) {
    return this;
  }
}
