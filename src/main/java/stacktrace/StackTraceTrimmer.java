/*
 * Shortens a stack trace array; implementations may return the input unchanged.
 */
package stacktrace;

public interface StackTraceTrimmer {
    StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTraceElements);
}
