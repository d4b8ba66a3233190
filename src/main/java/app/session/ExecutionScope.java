/*
 * Two values that separate foreground execution from background execution.
 */
package app.session;

public enum ExecutionScope {
    FOREGROUND,
    BACKGROUND
}
