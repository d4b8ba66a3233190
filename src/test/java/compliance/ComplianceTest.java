/*
 * Drives the consent bridge the way Dart would, against a fresh MainActivity for each test. Method
 * calls go in through the engine's executor on the bridge channel, and every message the Java side
 * sends back to Dart is recorded in toDart. The helpers call and lastToDart cover the two
 * directions. showAndPress opens a consent layer, clicks one of its dialog buttons and waits for
 * the user-response message. The tests check the initialise report, the TC string kept in default
 * shared preferences, the per-service choices of the second layer, and that unknown or differently
 * cased method names answer notImplemented.
 */
package compliance;

import static R.CruxTestApp.await;
import static R.CruxTestApp.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import R.CruxBridge;
import app.utils.AppContextHolder;
import in.mellavo.wordtrip.association.MainActivity;
import io.flutter.plugin.common.MethodChannel;

/** The ComplianceBridge calls Dart makes on the game's activity, and what Dart gets back. */
@RunWith(RobolectricTestRunner.class)
public class ComplianceTest {
    private MainActivity game;
    /**
     * Each entry is {method, payload as text}, appended in arrival order; lastToDart scans from
     * the end, so the latest message of a method wins.
     */
    private final List<String[]> toDart = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startTheGame() {
        // Crux keeps its state in statics, which outlive a test here.
        CruxBridge.accessor.setInitDone(false);
        AppContextHolder.INSTANCE.setContext(null);
        // setup() runs the activity through create, start and resume, so the engine exists before
        // the listener is attached.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // String.valueOf turns a null payload into the text "null" instead of failing.
        game.getFlutterEngine().getDartExecutor().addDartListener((channel, method, payload, reply) ->
                toDart.add(new String[] {method, String.valueOf(payload)}));
    }

    /**
     * Returns the first answer the result received, so the answer must arrive while callFromDart
     * runs; otherwise reply.get(0) on the empty list throws IndexOutOfBoundsException. Errors
     * become "error CODE" and a missing method becomes "notImplemented", so tests compare every
     * outcome as a plain value.
     */
    private Object call(String method, Object args) {
        List<Object> reply = new ArrayList<>();
        game.getFlutterEngine().getDartExecutor().callFromDart("crux_sdk_flutter_bridge", method, args, new MethodChannel.Result() {
            @Override public void success(Object result) { reply.add(result); }
            @Override public void error(String code, String message, Object details) { reply.add("error " + code); }
            @Override public void notImplemented() { reply.add("notImplemented"); }
        });
        return reply.get(0);
    }

    /**
     * Searches newest first and returns null when Dart never got the method, so callers that use
     * the result fail with a NullPointerException.
     */
    private String lastToDart(String method) {
        for (int i = toDart.size() - 1; i >= 0; i--) if (toDart.get(i)[0].equals(method)) return toDart.get(i)[1];
        return null;
    }

    /** Shows the layer, presses the button and returns what Dart gets. */
    private String showAndPress(String layer, int button) throws Exception {
        // The count taken before the call lets await wait for any new message, not one of a given
        // name; the response read afterwards is the latest onUserResponse.
        int before = toDart.size();
        // Showing a layer answers the call with an empty string before any button is pressed.
        assertEquals("", call("ComplianceBridge." + layer, null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        await(() -> toDart.size() > before);
        return lastToDart("crux.compliance.onUserResponse");
    }

    @Test
    public void consentIsAskedStoredAndReportedToDart() throws Exception {
        // sI carries the settings id and rI is left empty; initialise itself answers with an empty
        // string.
        assertEquals("", call("ComplianceBridge.initialise", map("sI", "settings1", "rI", "")));
        call("ComplianceBridge.initialiseCMP", null);
        String init = lastToDart("crux.compliance.initializeComplete");
        assertTrue(init, init.contains("\"settingsId\":\"settings1\"") && init.contains("\"variant\":\"TCF\""));
        // Nothing is stored yet, so the first init reports status true and asks for consent to be
        // collected.
        assertTrue(init, init.endsWith("\"status\":true,\"shouldCollectConsent\":true}"));

        String response = showAndPress("showCMPFirstLayer", AlertDialog.BUTTON_POSITIVE);
        assertTrue(response, response.contains("\"userInteraction\":\"ACCEPT_ALL\""));
        assertTrue(response, response.contains("{\"dataProcessor\":\"Advertising\",\"isEssential\":false,\"status\":true,"));
        // Accepting writes the TC string to the default shared preferences; requiring more than 20
        // characters keeps an empty or near-empty value from passing the prefix match.
        String tcString = PreferenceManager.getDefaultSharedPreferences(game).getString("IABTCF_TCString", "");
        assertTrue(response, tcString.length() > 20 && response.startsWith("{\"tcString\":\"" + tcString + "\""));

        // getTCStringInCallback answers through a separate getTCString message that carries the
        // same stored string.
        call("ComplianceBridge.getTCStringInCallback", null);
        assertTrue(lastToDart("crux.compliance.getTCString").endsWith("\"tcString\":\"" + tcString + "\"}"));
        // Initialising again after consent was given no longer asks for consent.
        call("ComplianceBridge.initialiseCMP", null);
        assertTrue(lastToDart("crux.compliance.initializeComplete").endsWith("\"shouldCollectConsent\":false}"));
    }

    @Test
    public void theSecondLayerSavesEachChoiceAndKeepsEssentialServicesOn() throws Exception {
        // With only rI set, the settingsId reported to Dart is the rule set id.
        call("ComplianceBridge.initialise", map("sI", "", "rI", "ruleSet1"));
        call("ComplianceBridge.initialiseCMP", null);
        assertTrue(lastToDart("crux.compliance.initializeComplete").contains("\"settingsId\":\"ruleSet1\""));

        // Denying all still leaves the essential Consent Management service on, while Analytics is
        // off.
        String denied = showAndPress("showCMPSecondLayer", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(denied, denied.contains("\"userInteraction\":\"DENY_ALL\""));
        assertTrue(denied, denied.contains("\"dataProcessor\":\"Consent Management\",\"isEssential\":true,\"status\":true"));
        assertTrue(denied, denied.contains("\"dataProcessor\":\"Analytics\",\"isEssential\":false,\"status\":false"));

        int before = toDart.size();
        call("ComplianceBridge.showCMPSecondLayer", null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the list item at position 2; after the neutral button saves, Analytics is on
        // while Advertising stays off from the deny above, and the interaction is GRANULAR.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        await(() -> toDart.size() > before);
        String granular = lastToDart("crux.compliance.onUserResponse");
        assertTrue(granular, granular.contains("\"userInteraction\":\"GRANULAR\""));
        assertTrue(granular, granular.contains("\"dataProcessor\":\"Advertising\",\"isEssential\":false,\"status\":false"));
        assertTrue(granular, granular.contains("\"dataProcessor\":\"Analytics\",\"isEssential\":false,\"status\":true"));

        int beforeDismiss = toDart.size();
        call("ComplianceBridge.showCMPFirstLayer", null);
        // Dismissing the dialog without pressing a button still sends a response, marked
        // NO_INTERACTION.
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> toDart.size() > beforeDismiss);
        assertTrue(lastToDart("crux.compliance.onUserResponse").contains("\"userInteraction\":\"NO_INTERACTION\""));
    }

    @Test
    public void withoutAnIdInitialisingFailsAndUnknownCallsAreNotImplemented() throws Exception {
        // With both ids empty, initialiseCMP reports status false, empty ucSettings and no consent
        // collection.
        call("ComplianceBridge.initialise", map("sI", "", "rI", ""));
        call("ComplianceBridge.initialiseCMP", null);
        assertEquals("{\"ucSettings\":{},\"status\":false,\"shouldCollectConsent\":false}",
                lastToDart("crux.compliance.initializeComplete"));
        // Method names are matched exactly: an unknown layer and a lower-case class prefix both
        // answer notImplemented.
        assertEquals("notImplemented", call("ComplianceBridge.showCMPThirdLayer", null));
        assertEquals("notImplemented", call("compliancebridge.initialiseCMP", null));
    }
}
