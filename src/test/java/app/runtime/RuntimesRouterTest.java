/*
 * Drives the runtime module through CruxTestApp's Dart-facing calls. Initialising it with a config
 * and a sync id must fetch the runtime values, push them to Dart as a runtime map and a save
 * callback, and make them readable natively through CruxBridge's accessor. A retry call must then
 * send a fresh runtime map.
 */
package app.runtime;

import static R.CruxTestApp.await;
import static R.CruxTestApp.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import R.CruxBridge;
import R.CruxTestApp;

@RunWith(RobolectricTestRunner.class)
public class RuntimesRouterTest {
    @Test
    public void runtimeConfigIsDownloadedSentToDartKeptAndReadNatively() throws Exception {
        CruxTestApp app = new CruxTestApp();
        Object config = map("shouldEnableClientLevelRuntimes", true, "attemptSync", true);
        assertEquals("", app.call("Vitals.runtime.initialiseModule", map("config", config, "syncId", "u1")).get(0));
        await(() -> app.lastToDart("crux.runtime.postRuntimeSaveCallback") != null);

        assertTrue(app.lastToDart("crux.runtime.updateRuntimeMap").contains("hint_cost"));
        assertTrue(app.lastToDart("crux.runtime.postRuntimeSaveCallback").contains("\"localDataAvailable\":true"));
        assertEquals("5", CruxBridge.accessor.getModules().getRuntimes().getRawRuntimeString("hint_cost"));

        // Cleared so the wait below sees only a map sent by the retry, not the one left from the
        // initial load.
        app.toDart.clear();
        assertEquals("", app.call("Vitals.runtime.retryLoadRuntimeOnBridge", null).get(0));
        await(() -> app.lastToDart("crux.runtime.updateRuntimeMap") != null);
        assertTrue(app.lastToDart("crux.runtime.updateRuntimeMap").contains("daily_bonus"));
    }
}
