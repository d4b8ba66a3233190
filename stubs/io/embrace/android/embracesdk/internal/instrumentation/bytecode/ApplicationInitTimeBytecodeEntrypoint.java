// Stand-in for Embrace's application start-up timing hooks: keeps the start and end times, and
// the markers ("start", "end") in the order they came.
package io.embrace.android.embracesdk.internal.instrumentation.bytecode;

import java.util.ArrayList;
import java.util.List;

public class ApplicationInitTimeBytecodeEntrypoint {
    public static final List<String> markers = new ArrayList<>();
    public static long startMs;
    public static long endMs;

    public static void applicationInitStart() {
        startMs = System.currentTimeMillis();
        markers.add("start");
    }

    public static void applicationInitEnd() {
        endMs = System.currentTimeMillis();
        markers.add("end");
    }
}
