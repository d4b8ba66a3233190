/*
 * Races two Play Services tasks. race hands both tasks the same continuation, run inline through
 * DIRECT_EXECUTOR, and onFirstComplete settles one shared TaskCompletionSource. The first task to
 * succeed or fail sets the outcome, because later trySet calls are ignored. The shared
 * AtomicBoolean and CancellationTokenSource only come into play for cancelled tasks.
 */
package app.tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TaskRace {
    public static final Executor DIRECT_EXECUTOR = Runnable::run;

    public static <T> Task<T> race(Task<T> taskA, Task<T> taskB) {
        CancellationTokenSource cancelTokenSource = new CancellationTokenSource();
        final TaskCompletionSource<T> winnerSource = new TaskCompletionSource<>(cancelTokenSource.getToken());
        final AtomicBoolean isComplete = new AtomicBoolean(false);
        Continuation continuation = new Continuation() {
            @Override
            public final Object then(Task task) {
                return TaskRace.onFirstComplete(winnerSource, isComplete, cancelTokenSource, task);
            }
        };
        Executor executor = DIRECT_EXECUTOR;
        taskA.continueWithTask(executor, continuation);
        taskB.continueWithTask(executor, continuation);
        return winnerSource.getTask();
    }

    // The source is cancelled only once both tasks have been cancelled.
    public static Task onFirstComplete(TaskCompletionSource taskCompletionSource, AtomicBoolean isComplete, CancellationTokenSource cancelTokenSource, Task result) {
        if (result.isSuccessful()) {
            taskCompletionSource.trySetResult(result.getResult());
        } else if (result.getException() != null) {
            taskCompletionSource.trySetException(result.getException());
        } else if (isComplete.getAndSet(true)) {
            cancelTokenSource.cancel();
        }
        // Returns an already-completed task so each continueWithTask chain finishes normally.
        return Tasks.forResult(null);
    }
}
