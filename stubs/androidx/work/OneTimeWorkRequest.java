// Stand-in for androidx.work.OneTimeWorkRequest: a worker class with its input, delay and tags.
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Keeps only the worker class, input, delay and tags, unlike WorkManager's request, which also
 * carries constraints, a backoff policy and other settings.
 */
public final class OneTimeWorkRequest {
    final UUID id = UUID.randomUUID();
    final Class<? extends ListenableWorker> workerClass;
    final Data inputData;
    final long initialDelayMs;
    final Set<String> tags;

    private OneTimeWorkRequest(Builder b) {
        workerClass = b.workerClass;
        inputData = b.inputData;
        initialDelayMs = b.initialDelayMs;
        tags = new HashSet<>(b.tags);
    }

    public UUID getId() { return id; }

    @Override public String toString() { return "{WorkRequest: " + id + "}"; }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private Data inputData = new Data.Builder().build();
        private long initialDelayMs;
        private final Set<String> tags = new HashSet<>();

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
            tags.add(workerClass.getName());
        }

        public Builder setInitialDelay(long duration, TimeUnit unit) { initialDelayMs = unit.toMillis(duration); return this; }

        public Builder setInputData(Data data) { inputData = data; return this; }

        public Builder addTag(String tag) { tags.add(tag); return this; }

        public OneTimeWorkRequest build() { return new OneTimeWorkRequest(this); }
    }
}
