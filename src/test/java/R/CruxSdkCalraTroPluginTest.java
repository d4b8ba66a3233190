package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.AppLifecycle;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CruxSdkCalraTroPluginTest {
    @Test
    public void initBringsUpTheBridgeAndThePluginAnswers() throws Exception {
        CruxTestApp app = new CruxTestApp();
        assertTrue(CruxBridge.accessor.isInitDone());
        assertTrue(app.counters.contains("debug:crux:native_bridge_isInitDone:false_true_true:true"));
        assertEquals("Android 15", app.call("getPlatformVersion", null).get(0));
        assertEquals("1.2.11", app.call("getNativeSdkVersion", null).get(0));
        assertEquals("notImplemented", app.call("Vitals.unknown.x", null).get(0));

        CruxBridge.accessor.onAppResume();
        assertEquals(false, AppLifecycle.Companion.getIsAppPaused());
    }
}
