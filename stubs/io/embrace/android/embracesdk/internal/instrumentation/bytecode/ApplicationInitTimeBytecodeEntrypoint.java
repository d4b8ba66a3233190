// Stand-in for Embrace's application start-up timing hooks: keeps the start and end times.
package io.embrace.android.embracesdk.internal.instrumentation.bytecode;

public class ApplicationInitTimeBytecodeEntrypoint {
    public static long startMs;
    public static long endMs;

    public static void applicationInitStart() {
        startMs = System.currentTimeMillis();
    }

    public static void applicationInitEnd() {
        endMs = System.currentTimeMillis();
    }
}
