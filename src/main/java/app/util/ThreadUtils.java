/*
 * Gives the numeric id of whichever thread calls currentThreadId.
 */
package app.util;

public abstract class ThreadUtils {
    public static final long currentThreadId() {
        return Thread.currentThread().getId();
    }
}
