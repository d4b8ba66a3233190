/*
 * Tests the experiments module through the Crux bridge as Dart calls it, against CruxServer.
 * initialise sends initialiseModule with the worker URL, a sync id and a fixed user map, and waits
 * for its reply; tests then sync, wait for the messages the app sends to Dart, and check both what
 * the server stored for the user and what the module answers. One test starts the app twice to
 * show that the second start loads the allocation the first wrote, and one checks reallocation
 * directly on Experiment objects.
 */
package app.experiments;

import static R.CruxTestApp.await;
import static R.CruxTestApp.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import R.CruxBridge;
import R.CruxTestApp;
import app.experiments2.Experiment;
import app.experiments2.Variant;
import server.CruxServer;

@RunWith(RobolectricTestRunner.class)
public class ExperimentsRouterTest {
    private static final Object USER = map("lvl", "3");
    private static final Object CONFIG = map("workerURL", CruxServer.WORKER_URL, "syncInterval", 0, "hardCodedExpFilePath", "");

    private static void initialise(CruxTestApp app) throws Exception {
        java.util.List<Object> init = app.call("Vitals.experiment.initialiseModule", map("config", CONFIG, "syncId", "u1", "gameUserInfoHashMap", USER));
        await(() -> !init.isEmpty());
        // An empty string is the success reply; a failure would come back as "error" and its code.
        assertEquals("", init.get(0));
    }

    @Test
    public void configIsAllocatedSyncedToTheWorkerAndReadByTheApp() throws Exception {
        CruxTestApp app = new CruxTestApp();
        initialise(app);
        // Read without waiting, so the sync call must reply before callFromDart returns; an empty
        // list would throw here.
        assertEquals("", app.call("Vitals.experiment.syncGameExperiments", map("syncId", "u1", "forceSync", true, "gameUserInfoHashMap", USER)).get(0));
        await(() -> app.lastToDart("crux.experiments.postExperimentsFetchCallback") != null);

        // hint_cost's variants have the probabilities 0 and 1, so every user gets variant 1.
        assertTrue(CruxTestApp.server.userExperiments.get("u1").contains("hint_cost:1:1"));
        assertTrue(app.lastToDart("crux.experiments.updateUserExperimentsMap").contains("\"hint_cost\":1"));
        // Variant 1 reads the second entry of cost, "5", as the module returns below.
        assertTrue(app.lastToDart("crux.experiments.updateExperimentsParams").contains("\"cost\":[\"10\",\"5\"]"));
        ExperimentsModule experiments = CruxBridge.accessor.getModules().getExperiments();
        assertEquals(1, experiments.getChosenVariant("hint_cost"));
        assertEquals("5", experiments.getExperimentsParams("hint_cost", "cost", "default"));
        // A parameter the experiment lacks gives back the default that was passed in.
        assertEquals("default", experiments.getExperimentsParams("hint_cost", "missing", "default"));
    }

    @Test
    public void theNextStartLoadsTheStoredAllocation() throws Exception {
        CruxTestApp first = new CruxTestApp();
        initialise(first);
        first.call("Vitals.experiment.syncGameExperiments", map("syncId", "u1", "forceSync", true, "gameUserInfoHashMap", USER));
        java.io.File stored = new java.io.File(first.app.getFilesDir().getParentFile(), "app_flutter/flutter-42-prod-PSUserExperiment.json");
        // The second start needs this file, so the test waits for it as well as for the fetch
        // callback.
        await(() -> stored.exists() && first.lastToDart("crux.experiments.postExperimentsFetchCallback") != null);

        // A new CruxTestApp resets Crux's statics, and no sync is made, so hint_cost 1 can only
        // come from the stored allocation.
        CruxTestApp next = new CruxTestApp();
        initialise(next);
        await(() -> next.lastToDart("crux.experiments.postExperimentsLoadCallback") != null);
        assertTrue(next.lastToDart("crux.experiments.updateUserExperimentsMap").contains("\"hint_cost\":1"));
        assertEquals("5", CruxBridge.accessor.getModules().getExperiments().getExperimentsParams("hint_cost", "cost", "default"));
    }

    @Test
    public void aUserOfAVariantTheNewConfigDropsMovesToOneThatGrew() {
        // The stored allocation names variant 2, which the downloaded config no longer lists;
        // variant 1's weight grew from 0 to 1, so reallocate moves the user there.
        Experiment stored = new Experiment("hint_cost", "0", "2", -1, 1, 0, Arrays.asList(new Variant(0, 0.0), new Variant(1, 0.0), new Variant(2, 1.0)));
        Experiment downloaded = new Experiment("hint_cost", "1", "", -1, 1, 0, Arrays.asList(new Variant(0, 0.0), new Variant(1, 1.0)));
        downloaded.reallocate(stored);
        assertEquals("1", downloaded.getChosenVariant());
    }
}
