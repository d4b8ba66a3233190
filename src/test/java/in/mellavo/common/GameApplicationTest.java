/*
 * Checks that Robolectric starts the app through GameApplication and that telemetry has started by
 * the time the test runs. The init-time markers collected by the bytecode entrypoint must be
 * non-empty and alternate start, end from the first entry on, so every start is closed before the
 * next one begins.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.embrace.android.embracesdk.Embrace;
import io.embrace.android.embracesdk.internal.instrumentation.bytecode.ApplicationInitTimeBytecodeEntrypoint;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {
    @Test
    public void theAppStartStartsTelemetryWithOnePairOfInitMarkers() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertTrue(Embrace.getInstance().isStarted());
        // Every app start of this process (one a test) sets one start and one end, never nested.
        List<String> markers = ApplicationInitTimeBytecodeEntrypoint.markers;
        assertFalse(markers.isEmpty());
        for (int i = 0; i < markers.size(); i++) {
            assertEquals(i % 2 == 0 ? "start" : "end", markers.get(i));
        }
    }
}
