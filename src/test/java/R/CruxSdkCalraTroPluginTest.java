/*
 * A Robolectric test that starts the test app and checks, in one pass: init finished with tracking
 * off and experiments and runtimes on, plugin calls answer with the expected values, bridge
 * storage returns what was written, and resuming clears the paused flag.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AppLifecycle;

@RunWith(RobolectricTestRunner.class)
public class CruxSdkCalraTroPluginTest {
    @Test
    public void initBringsUpTheBridgeAndThePluginAnswers() throws Exception {
        CruxTestApp app = new CruxTestApp();
        assertTrue(CruxBridge.accessor.isInitDone());
        Modules modules = CruxBridge.accessor.getModules();
        assertEquals(false, modules.getTrack().isModuleEnable());
        assertTrue(modules.getExperiments().isModuleEnable() && modules.getRuntimes().isModuleEnable());
        // Each call returns a list whose first element is the reply.
        assertEquals("Android 15", app.call("getPlatformVersion", null).get(0));
        assertEquals("1.2.11", app.call("getNativeSdkVersion", null).get(0));
        // A Vitals route whose module is none of track, experiment or runtime answers
        // notImplemented.
        assertEquals("notImplemented", app.call("Vitals.unknown.x", null).get(0));
        // A track call given a string where entries are expected replies with an error rather than
        // throwing into the test.
        assertEquals("error Exception", app.call("Vitals.track.trackEntries", CruxTestApp.map("trackEntries", "x")).get(0));

        // The bridge's local storage reads a value back as it was written.
        crux.GameBridge.instance.getBridgeSpecific().setToLocalStorage("k", "{\"a\":1}");
        assertEquals("{\"a\":1}", crux.GameBridge.instance.getBridgeSpecific().loadFromLocalStorage("k"));

        CruxBridge.accessor.onAppResume();
        assertEquals(false, AppLifecycle.Companion.getIsAppPaused());
    }
}
