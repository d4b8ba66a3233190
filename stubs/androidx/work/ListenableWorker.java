// Stand-in for androidx.work.ListenableWorker: a worker's context, input and result.
package androidx.work;

import android.content.Context;

import java.util.UUID;

public abstract class ListenableWorker {
    private final Context context;
    private final WorkerParameters params;

    public ListenableWorker(Context context, WorkerParameters params) {
        this.context = context;
        this.params = params;
    }

    public final Context getApplicationContext() { return context; }

    public final Data getInputData() { return params.inputData; }

    public final UUID getId() { return params.id; }

    /**
     * Unlike the library's startWork, which returns a future, a worker in this stub returns its
     * Result directly.
     */
    abstract Result run();

    public abstract static class Result {
        public static Result success() { return new Success(); }

        public static Result failure() { return new Failure(); }

        public static Result retry() { return new Retry(); }

        static final class Success extends Result {}

        static final class Failure extends Result {}

        static final class Retry extends Result {}
    }
}
