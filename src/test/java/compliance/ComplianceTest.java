package compliance;

import static R.CruxTestApp.await;
import static R.CruxTestApp.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import R.CruxTestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComplianceTest {
    private static String showAndPress(CruxTestApp app, String layer, int button) throws Exception {
        int before = app.toDart.size();
        assertEquals("", app.call("ComplianceBridge." + layer, null).get(0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        await(() -> app.toDart.size() > before);
        return app.lastToDart("crux.compliance.onUserResponse");
    }

    @Test
    public void consentIsAskedStoredAndReportedToDart() throws Exception {
        CruxTestApp app = new CruxTestApp();
        assertEquals("", app.call("ComplianceBridge.initialise", map("sI", "settings1", "rI", "")).get(0));
        app.call("ComplianceBridge.initialiseCMP", null);
        String init = app.lastToDart("crux.compliance.initializeComplete");
        assertTrue(init, init.contains("\"settingsId\":\"settings1\"") && init.contains("\"variant\":\"TCF\""));
        assertTrue(init, init.endsWith("\"status\":true,\"shouldCollectConsent\":true}"));

        String response = showAndPress(app, "showCMPFirstLayer", AlertDialog.BUTTON_POSITIVE);
        assertTrue(response, response.contains("\"userInteraction\":\"ACCEPT_ALL\""));
        assertTrue(response, response.contains("{\"dataProcessor\":\"Advertising\",\"isEssential\":false,\"status\":true,"));
        String tcString = PreferenceManager.getDefaultSharedPreferences(app.app).getString("IABTCF_TCString", "");
        assertTrue(response, tcString.length() > 20 && response.startsWith("{\"tcString\":\"" + tcString + "\""));

        app.call("ComplianceBridge.getTCStringInCallback", null);
        assertTrue(app.lastToDart("crux.compliance.getTCString").endsWith("\"tcString\":\"" + tcString + "\"}"));
        app.call("ComplianceBridge.initialiseCMP", null);
        assertTrue(app.lastToDart("crux.compliance.initializeComplete").endsWith("\"shouldCollectConsent\":false}"));
    }

    @Test
    public void theSecondLayerSavesEachChoiceAndKeepsEssentialServicesOn() throws Exception {
        CruxTestApp app = new CruxTestApp();
        app.call("ComplianceBridge.initialise", map("sI", "", "rI", "ruleSet1"));
        app.call("ComplianceBridge.initialiseCMP", null);
        assertTrue(app.lastToDart("crux.compliance.initializeComplete").contains("\"settingsId\":\"ruleSet1\""));

        String denied = showAndPress(app, "showCMPSecondLayer", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(denied, denied.contains("\"userInteraction\":\"DENY_ALL\""));
        assertTrue(denied, denied.contains("\"dataProcessor\":\"Consent Management\",\"isEssential\":true,\"status\":true"));
        assertTrue(denied, denied.contains("\"dataProcessor\":\"Analytics\",\"isEssential\":false,\"status\":false"));

        int before = app.toDart.size();
        app.call("ComplianceBridge.showCMPSecondLayer", null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        await(() -> app.toDart.size() > before);
        String granular = app.lastToDart("crux.compliance.onUserResponse");
        assertTrue(granular, granular.contains("\"userInteraction\":\"GRANULAR\""));
        assertTrue(granular, granular.contains("\"dataProcessor\":\"Advertising\",\"isEssential\":false,\"status\":false"));
        assertTrue(granular, granular.contains("\"dataProcessor\":\"Analytics\",\"isEssential\":false,\"status\":true"));

        int beforeDismiss = app.toDart.size();
        app.call("ComplianceBridge.showCMPFirstLayer", null);
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> app.toDart.size() > beforeDismiss);
        assertTrue(app.lastToDart("crux.compliance.onUserResponse").contains("\"userInteraction\":\"NO_INTERACTION\""));
    }

    @Test
    public void withoutAnIdInitialisingFailsAndUnknownCallsAreNotImplemented() throws Exception {
        CruxTestApp app = new CruxTestApp();
        app.call("ComplianceBridge.initialise", map("sI", "", "rI", ""));
        app.call("ComplianceBridge.initialiseCMP", null);
        assertEquals("{\"ucSettings\":{},\"status\":false,\"shouldCollectConsent\":false}",
                app.lastToDart("crux.compliance.initializeComplete"));
        List<Object> unknown = app.call("ComplianceBridge.showCMPThirdLayer", null);
        assertEquals("notImplemented", unknown.get(0));
        assertEquals("notImplemented", app.call("compliancebridge.initialiseCMP", null).get(0));
    }
}
