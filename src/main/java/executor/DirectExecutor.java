package executor;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Executor which runs on the same thread which submitted the task.
 */
public final class DirectExecutor implements Executor {

    public static final DirectExecutor INSTANCE = new DirectExecutor();

    public DirectExecutor() {}

    @Override
    public void execute(@NotNull Runnable command) {
        // The task runs synchronously on the caller's thread, so any exception it throws reaches
        // the caller of execute.
        command.run();
    }
}
