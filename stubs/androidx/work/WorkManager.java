// Stand-in for androidx.work.WorkManager: runs each enqueued worker on a background thread after
// its initial delay, keeps its state for getWorkInfosByTag, and honours unique names and
// cancellation. Work is kept in memory only (no restart across process deaths).
package androidx.work;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WorkManager {
    private static WorkManager instance;

    private final Context context;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    private final Map<UUID, Entry> work = new LinkedHashMap<>();

    private static final class Entry {
        final OneTimeWorkRequest request;
        final String uniqueName;
        volatile WorkInfo.State state = WorkInfo.State.ENQUEUED;
        ScheduledFuture<?> future;

        Entry(OneTimeWorkRequest request, String uniqueName) {
            this.request = request;
            this.uniqueName = uniqueName;
        }
    }

    private WorkManager(Context context) { this.context = context; }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) instance = new WorkManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    public synchronized void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        for (Entry e : work.values()) {
            if (uniqueWorkName.equals(e.uniqueName) && !e.state.isFinished()) {
                if (policy == ExistingWorkPolicy.KEEP) return;
                if (policy == ExistingWorkPolicy.REPLACE) cancel(e);
            }
        }
        // With APPEND, this stub enqueues the new request beside the unfinished one, so both can
        // run at once. The library holds appended work until the earlier work finishes.
        enqueue(request, uniqueWorkName);
    }

    public synchronized void enqueue(OneTimeWorkRequest request) { enqueue(request, null); }

    private void enqueue(OneTimeWorkRequest request, String uniqueName) {
        Entry entry = new Entry(request, uniqueName);
        work.put(request.id, entry);
        entry.future = executor.schedule(() -> run(entry), request.initialDelayMs, TimeUnit.MILLISECONDS);
    }

    private void run(Entry entry) {
        synchronized (this) {
            if (entry.state != WorkInfo.State.ENQUEUED) return;
            entry.state = WorkInfo.State.RUNNING;
        }
        WorkInfo.State end;
        try {
            ListenableWorker worker = entry.request.workerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(entry.request.id, entry.request.inputData, entry.request.tags));
            // A retry result ends as FAILED here. The library would reschedule the work with
            // backoff.
            end = worker.run() instanceof ListenableWorker.Result.Success ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED;
        } catch (Exception e) {
            end = WorkInfo.State.FAILED;
        }
        synchronized (this) {
            // If the work is cancelled while it runs, this stub overwrites CANCELLED with
            // SUCCEEDED or FAILED. The library reports that work as CANCELLED.
            entry.state = end;
        }
    }

    private void cancel(Entry e) {
        if (e.state.isFinished()) return;
        if (e.future != null) e.future.cancel(false);
        e.state = WorkInfo.State.CANCELLED;
    }

    public synchronized Future<List<WorkInfo>> getWorkInfosByTag(String tag) {
        List<WorkInfo> infos = new ArrayList<>();
        for (Entry e : work.values()) {
            if (e.request.tags.contains(tag)) infos.add(new WorkInfo(e.request.id, e.state, e.request.tags));
        }
        return CompletableFuture.completedFuture(infos);
    }

    public synchronized void cancelWorkById(UUID id) {
        Entry e = work.get(id);
        if (e != null) cancel(e);
    }
}
