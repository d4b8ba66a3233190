/*
 * Holds a throwable and its cause chain, with each stack trace shortened by a StackTraceTrimmer.
 * makeTrimmedThrowableData pushes the throwable and its causes on a stack, then pops from the
 * deepest cause outward, so each new node links the one built before as its cause. It returns the
 * node for the outermost throwable, or null for a null input.
 */
package stacktrace;

import java.util.Stack;

public class ThrowableData {
    public final String message;
    public final String className;
    public final StackTraceElement[] stackTrace;
    public final ThrowableData cause;

    public ThrowableData(final String message, final String className, final StackTraceElement[] stackTrace, final ThrowableData cause) {
        this.message = message;
        this.className = className;
        this.stackTrace = stackTrace;
        this.cause = cause;
    }

    public static ThrowableData makeTrimmedThrowableData(Throwable throwable, final StackTraceTrimmer stackTraceTrimmer) {
        final Stack<Throwable> throwables = new Stack<>();
        while (throwable != null) {
            throwables.push(throwable);
            throwable = throwable.getCause();
        }

        ThrowableData result = null;
        while (!throwables.isEmpty()) {
            final Throwable t = throwables.pop();
            result = new ThrowableData(
                    t.getLocalizedMessage(),
                    t.getClass().getName(),
                    stackTraceTrimmer.getTrimmedStackTrace(t.getStackTrace()),
                    result
            );
        }

        return result;
    }
}
