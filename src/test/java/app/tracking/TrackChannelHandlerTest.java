package app.tracking;

import static R.CruxTestApp.await;
import static R.CruxTestApp.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import R.CruxTestApp;
import app.database.DatabaseFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackChannelHandlerTest {
    private static long storedRows() {
        return DatabaseFactory.INSTANCE.getDatabase().getTrackingDataQueries()
                .fetchBatch(-1, 500, (id, trackId, dataHash, b, rid) -> id).executeAsList().size();
    }

    @Test
    public void entriesAreStoredThenSyncedAndDeletedOnTheServersReply() throws Exception {
        CruxTestApp app = new CruxTestApp();
        List<Object> entries = Arrays.asList(
                map("k", "level", "p", "start", "c", "1", "cc", "1", "b", "100", "rid", "r1"),
                map("k", "level", "p", "end", "c", "1", "cc", "2", "b", "100", "rid", "r1"),
                map("p", "no key, dropped"));
        assertEquals(3, app.call("Vitals.track.trackEntries", map("trackEntries", entries, "force", true)).get(0));
        await(() -> storedRows() == 2);
        assertEquals(2, storedRows());

        app.call("Vitals.track.syncTracking", map("fromServerAck", false, "force", false, "refId", "ref1", "psId", "ps1"));
        await(() -> storedRows() == 0);
        List<String> received = CruxTestApp.server.tracking.get("/tracking/rest");
        assertEquals(2, received.size());
        assertTrue(received.get(0).startsWith("r1:level:start:1:"));
        assertEquals(0, storedRows());
    }
}
