package app.experiments;

import static R.CruxTestApp.await;
import static R.CruxTestApp.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import R.CruxBridge;
import R.CruxTestApp;
import server.CruxServer;

@RunWith(RobolectricTestRunner.class)
public class ExperimentsRouterTest {
    @Test
    public void configIsAllocatedSyncedToTheWorkerAndReadByTheApp() throws Exception {
        CruxTestApp app = new CruxTestApp();
        Object user = map("lvl", "3");
        Object config = map("workerURL", CruxServer.WORKER_URL, "syncInterval", 0, "hardCodedExpFilePath", "");
        java.util.List<Object> init = app.call("Vitals.experiment.initialiseModule", map("config", config, "syncId", "u1", "gameUserInfoHashMap", user));
        await(() -> !init.isEmpty());
        assertEquals("", init.get(0));

        assertEquals("", app.call("Vitals.experiment.syncGameExperiments", map("syncId", "u1", "forceSync", true, "gameUserInfoHashMap", user)).get(0));
        await(() -> app.lastToDart("crux.experiments.postExperimentsFetchCallback") != null);

        // hint_cost's variants have the probabilities 0 and 1, so every user gets variant 1.
        assertTrue(CruxTestApp.server.userExperiments.get("u1").contains("hint_cost:1:1"));
        assertTrue(app.lastToDart("crux.experiments.updateUserExperimentsMap").contains("\"hint_cost\":1"));
        assertTrue(app.lastToDart("crux.experiments.updateExperimentsParams").contains("\"cost\":[\"10\",\"5\"]"));
        ExperimentsModule experiments = CruxBridge.accessor.getModules().getExperiments();
        assertEquals(1, experiments.getChosenVariant("hint_cost"));
        assertEquals("5", experiments.getExperimentsParams("hint_cost", "cost", "default"));
        assertEquals("default", experiments.getExperimentsParams("hint_cost", "missing", "default"));
    }
}
