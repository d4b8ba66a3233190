/*
 * Starts MainActivity, adds one entry to TrackingManager's queue, saves it and checks that a file
 * sits at the Flutter file path, then reloads and expects the same number of entries; a name that
 * was never saved loads as null.
 */
package app.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import analytics2.TrackingManager;
import in.mellavo.wordtrip.association.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FlutterGameBridgeTest {
    @Test
    public void trackingQueueIsKeptInTheFlutterFolderAcrossALoad() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        TrackingManager tracking = TrackingManager.get();
        tracking.getTrackingData().add(new JSONObject().put("trackId", "1").put("data", new JSONObject().put("e", "level")));
        // Counted after the add, since the start may already have queued entries; the reload must
        // give back exactly this count.
        int queued = tracking.getNumEntries();
        assertTrue(tracking.save());
        assertTrue(new File(NotifAlarms.getFlutterFilePath("")).isFile());
        tracking.loadFromStorage();
        assertEquals(queued, tracking.getNumEntries());
        // A name with no saved file loads as null.
        assertNull(FlutterGameBridge.loadFromLocalStorage("never_saved.json"));
    }
}
