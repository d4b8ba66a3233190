/*
 * Tests the tracking channel end to end against CruxTestApp's in-process server. Entries arrive
 * through Dart-style calls and are written to the tracking database; a sync then posts them to a
 * server endpoint and the rows go away. storedRecords reads the rows back through the generated
 * queries and keeps only each row's dataHash value, which holds the colon-joined entry text the
 * tests search. Other cases cover immediate sends, an entry held back for lack of a ref id, DAU
 * mapping posts, and entries a downloaded filter routes to a separate endpoint.
 */
package app.tracking;

import static R.CruxTestApp.await;
import static R.CruxTestApp.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import R.CruxTestApp;
import app.database.DatabaseFactory;

@RunWith(RobolectricTestRunner.class)
public class TrackChannelHandlerTest {
    /**
     * Each row is mapped to its dataHash value only, so callers check entry keys by substring, as
     * in ":level:".
     */
    private static List<String> storedRecords() {
        return DatabaseFactory.INSTANCE.getDatabase().getTrackingDataQueries()
                .fetchBatch(-1, 500, (id, trackId, dataHash, b, rid) -> dataHash).executeAsList();
    }

    private static long storedRows() {
        return storedRecords().size();
    }

    @Test
    public void entriesAreStoredThenSyncedAndDeletedOnTheServersReply() throws Exception {
        CruxTestApp app = new CruxTestApp();
        List<Object> entries = Arrays.asList(
                map("k", "level", "p", "start", "c", "1", "cc", "1", "b", "100", "rid", "r1"),
                map("k", "level", "p", "end", "c", "1", "cc", "2", "b", "100", "rid", "r1"),
                map("p", "no key, dropped"));
        // The reply counts all three entries given, but the one without a "k" key is not stored,
        // so two rows are expected.
        assertEquals(3, app.call("Vitals.track.trackEntries", map("trackEntries", entries, "force", true)).get(0));
        // The rows appear after the call returns, so the test polls until both are there.
        await(() -> storedRows() == 2);
        assertEquals(2, storedRows());

        app.call("Vitals.track.syncTracking", map("fromServerAck", false, "force", false, "refId", "ref1", "psId", "ps1"));
        // Reaching zero rows is taken as the sign that the sync went out and was answered.
        await(() -> storedRows() == 0);
        List<String> received = CruxTestApp.server.tracking.get("/tracking/rest");
        assertEquals(2, received.size());
        // Each record is colon-joined text that starts with rid, k, p and c, which here are r1,
        // level, start and 1.
        assertTrue(received.get(0).startsWith("r1:level:start:1:"));
        assertEquals(0, storedRows());
    }

    @Test
    public void immediateEntriesGoOutAtOnceOrWaitWithoutARefIdAndDauIdsArePosted() throws Exception {
        CruxTestApp app = new CruxTestApp();
        app.call("Vitals.track.trackEntryImmediate", map("trackingEntry", map("k", "purchase", "p", "gems", "refId", "ref1", "psId", "ps1")));
        await(() -> CruxTestApp.server.tracking.getOrDefault("/tracking/rest", java.util.Collections.emptyList())
                .stream().anyMatch(r -> r.contains(":purchase:gems:")));

        // Without a refId the entry is not sent and the reply is null. The lookup under ref9 then
        // renders the held entry with the ref id given at read time.
        assertEquals(null, app.call("Vitals.track.trackEntryImmediate", map("trackingEntry", map("k", "offline", "p", "x"))).get(0));
        assertTrue(((String) app.call("Vitals.track.getLastNTrackingStr", map("refId", "ref9")).get(0)).startsWith("ref9:offline:x:"));

        app.call("Vitals.track.sendUpdateToDauMapping", map("trackingEntry", map("gid", "42", "ps_id", "ps1")));
        await(() -> !CruxTestApp.server.dauMappings.isEmpty());
        assertEquals("ps1", CruxTestApp.server.dauMappings.get(0).get("ps_id"));
    }

    @Test
    public void entriesTheDownloadedFilterFlagsAreKeptApartAndSyncedToTheNeglectedEndpoint() throws Exception {
        // CruxTestApp is built with true here. The wait on trFiltration's map shows that a filter
        // arrived after updateCountry and before any entry is tracked.
        CruxTestApp app = new CruxTestApp(true);
        app.call("Vitals.track.updateCountry", map("country", "IN"));
        await(() -> !tracking.TrackingManager.instance.trFiltration.getTrIdInfoMap().isEmpty());
        List<Object> entries = Arrays.asList(map("k", "spam", "p", "a", "b", "100", "rid", "r1"), map("k", "level", "p", "a", "b", "100", "rid", "r1"));
        app.call("Vitals.track.trackEntries", map("trackEntries", entries, "force", true));
        await(() -> storedRecords().stream().anyMatch(r -> r.contains(":level:")));
        // The spam entry is kept out of the rows storedRecords reads, while the level entry beside
        // it is stored.
        assertTrue(storedRecords().stream().noneMatch(r -> r.contains(":spam:")));

        app.call("Vitals.track.syncTracking", map("fromServerAck", true, "force", false, "refId", "ref1", "psId", "ps1"));
        await(() -> CruxTestApp.server.tracking.containsKey("/tracking/neglected_tracking"));
        List<String> neglected = CruxTestApp.server.tracking.get("/tracking/neglected_tracking");
        assertEquals(1, neglected.size());
        // The neglected record keeps the usual rid:k:p prefix and ends with ":1_1".
        assertTrue(neglected.get(0).startsWith("r1:spam:a:") && neglected.get(0).endsWith(":1_1"));
    }
}
