/*
 * Plays scripts/ads.script, read relative to the working directory, through ScriptPlayer and joins
 * the printed lines, so each expected marker may appear anywhere in the output. The markers cover
 * ad unit setup, price ceilings, selective init and de-init, the app-open display, the token
 * result and an escaped settings object. The rewarded-hide check is stricter and needs both of its
 * texts on the same printed line.
 */
package start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The ads example from the app's start: with Dart's Crux data the mediation starts its runtime features, and each does its part. */
@RunWith(RobolectricTestRunner.class)
public class AdsScriptTest {
    @Test
    public void theRuntimeFeaturesRunFromTheStart() throws Exception {
        List<String> printed = new ScriptPlayer().play(Files.readAllLines(Paths.get("scripts/ads.script")));
        String all = String.join("\n", printed);
        for (String step : List.of("multiple_interstitials:ad_unit_init", "multiple_banners:ad_unit_init",
                "banner:price_ceiling_set:2.0", "multiple_banners:pcf_set", "selective_init:selective_init",
                "\"action\":\"onAppOpenAdDisplayed\"", "uid:advertising_token::success", "selective_de_init:phase_change",
                "\\\"asb\\\":{\\\"bsp\\\":5}")) {
            assertTrue(step, all.contains(step));
        }
        assertTrue(printed.stream().anyMatch(line -> line.contains("onRewardedVideoAdHidden") && line.contains("\"value1\":true")));
    }
}
