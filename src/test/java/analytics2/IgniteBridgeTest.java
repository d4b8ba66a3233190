/*
 * Plays scripted app sessions through ScriptPlayer and checks the Ignite bridge by the output
 * lines the script produces. Each script begins with dartChannelInitialized and a clock step, then
 * sends Dart calls on in.mellavo.flutter.method, xpromo calls, lifecycle steps and broadcasts.
 * play returns the output lines and matching filters them by a substring, so assertions compare
 * replies, counters and install phases. freshBridge clears the bridge's static fields and the
 * pending installs and sets the catalogue property before every test, so nothing carries over from
 * an earlier run.
 */
package analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.lanvitec.XpromoChannelHandler;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.ScriptPlayer;

/** The Ignite jobs from the app's start, as Dart drives them (the Ignite service is the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class IgniteBridgeTest {

    @Before
    public void freshBridge() {
        // The bridge keeps its wrapper, receiver and listener in static fields across runs.
        IgniteBridge.igniteService = null;
        IgniteBridge.contextWrapper = null;
        IgniteBridge.autoUpdateReceiver = null;
        IgniteBridge.connectionCallback = null;
        XpromoChannelHandler.pendingInstalls.clear();
        // The connection test expects exactly this comma-joined list back from packagesAvailable.
        System.setProperty("ignite.catalogue", "com.a.game,com.b.game");
    }

    private static List<String> play(String... lines) throws Exception {
        return new ScriptPlayer().play(Arrays.asList(lines));
    }

    /**
     * Keeps the lines that contain part, in output order, which the reply and phase lists depend
     * on.
     */
    private static List<String> matching(List<String> out, String part) {
        return out.stream().filter(line -> line.contains(part)).collect(Collectors.toList());
    }

    @Test
    public void dartIgniteCallsAnswerFromTheServiceAndTrackTheirCounters() throws Exception {
        List<String> out = play("in.mellavo.flutter.method dartChannelInitialized", "clock 3",
                "in.mellavo.flutter.method ignite {\"a\":\"getIsDTAutoUpdateEnabled\"}",
                "in.mellavo.flutter.method ignite {\"a\":\"setIsDTAutoUpdateEnabled\",\"shouldEnableDTAutoUpdate\":\"true\"}",
                "in.mellavo.flutter.method ignite {\"a\":\"getIsDTAutoUpdateEnabled\"}");
        // Three calls, three replies: the first get answers false, the set answers true, and the
        // get after it answers true.
        assertEquals(Arrays.asList("reply in.mellavo.flutter.method ignite: false",
                "reply in.mellavo.flutter.method ignite: true", "reply in.mellavo.flutter.method ignite: true"),
                matching(out, "reply in.mellavo.flutter.method ignite"));
        // One counter per call: the first get reports permission false, the set reports enabled
        // true and the second get reports permission true.
        assertEquals(1, matching(out, "ignite_auto_update:::permission_status:false").size());
        assertEquals(1, matching(out, "ignite_auto_update:::ignite_auto_update_enabled:true").size());
        assertEquals(1, matching(out, "ignite_auto_update:::permission_status:true").size());
    }

    @Test
    public void connectsAtStartTracksUpdateBroadcastsWhileStartedAndDisconnects() throws Exception {
        List<String> out = play("in.mellavo.flutter.method dartChannelInitialized", "clock 3",
                "xpromo call {\"method\":\"connectionStatus\",\"args\":\"\"}",
                "xpromo call {\"method\":\"packagesAvailable\",\"args\":\"\"}",
                "xpromo call {\"method\":\"initModalView\",\"args\":\"prod\"}",
                "pause", "broadcast com.welsavel.ignite.ACTION_APP_UPDATE_FAILED", "resume",
                "in.mellavo.flutter.method ignite {\"a\":\"setIsDTAutoUpdateEnabled\",\"shouldEnableDTAutoUpdate\":\"true\"}",
                "clock 61");
        // Tracked once for the whole run, although a pause and a resume happen in between.
        assertEquals(1, matching(out, "ignite_service_sdk_connected").size());
        assertTrue(out.contains("reply xpromo call: true"));
        assertTrue(out.contains("reply xpromo call: com.a.game,com.b.game"));
        assertTrue(out.contains("reply xpromo call: null"));
        assertEquals(0, matching(out, "job_executor:fail").size());
        // After auto-update is turned on, one job is scheduled and it has run with success, and
        // never failed, by the end of the last clock step.
        assertEquals(1, matching(out, "job_scheduler:scheduled").size());
        assertEquals(1, matching(out, "job_executor:success").size());
        assertEquals(1, matching(out, "notification").size());

        IgniteBridge.onDestroy();
        // onDestroy leaves the bridge disconnected, as the status now reads.
        assertFalse(XpromoChannelHandler.getIgniteConnectionStatus());
        // An install asked for while disconnected is reported failed, so it is no longer pending.
        XpromoChannelHandler.startInstall("com.a.game", "game1", "10", "", "", true, true, 0, 0);
        assertTrue(XpromoChannelHandler.pendingInstalls.isEmpty());
    }

    @Test
    public void xpromoInstallReportsItsPhasesToDartAndCancelReachesTheService() throws Exception {
        List<String> out = play("in.mellavo.flutter.method dartChannelInitialized", "clock 3",
                "xpromo call {\"method\":\"startInstall\",\"args\":\"com.a.game,game1,10,true,true,0,0,,\"}", "clock 3",
                "xpromo call {\"method\":\"startInstall\",\"args\":\"com.b.game,game1,10,true,true,0,0,,\"}", "clock 1",
                "xpromo call {\"method\":\"cancelTask\",\"args\":\"task-3,com.b.game\"}");
        // The regex reduces each update message to "package phase progress"; a line without those
        // three fields in that order stays whole and fails the list comparison.
        List<String> phases = matching(out, "\"controller\":\"dtignite\",\"action\":\"update\"").stream()
                .map(line -> line.replaceAll(".*\"packageName\":\"([^\"]*)\",\"phase\":(-?\\d+),\"progress\":(-?\\d+).*", "$1 $2 $3"))
                .collect(Collectors.toList());
        // com.a.game goes on to phases 1 and 2, while com.b.game's list stops after progress 50
        // with phase 3, once cancelTask has reached it.
        assertEquals(Arrays.asList("com.a.game -1 -1", "com.a.game -1 -1", "com.a.game 0 50", "com.a.game 0 100",
                "com.a.game 1 100", "com.a.game 2 -1",
                "com.b.game -1 -1", "com.b.game -1 -1", "com.b.game 0 50", "com.b.game 3 -1"), phases);
        assertEquals(1, matching(out, "install_success::::com.a.game").size());
        // The cancel is tracked as a download failure with the reason "Task cancelled" for the
        // cancelled package only.
        assertEquals(1, matching(out, "download_fail:::Task cancelled:com.b.game").size());
    }
}
