package start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The audio example from the app's start: with Dart's Crux data the mediation starts the audio ads, and a trigger screen plays one to its end. */
@RunWith(RobolectricTestRunner.class)
public class AudioScriptTest {
    @Test
    public void aTriggerScreenPlaysAnAudioAdThroughPauseAndResumeToItsEnd() throws Exception {
        List<String> printed = new ScriptPlayer().play(Files.readAllLines(Paths.get("scripts/audio.script")));
        String all = String.join("\n", printed);
        for (String step : List.of("ad_trigger:puzzle_screen.1:success", "view_request:puzzle_screen@1::evtavio", "\"action\":\"onAudioAdDisplayed\"",
                "GET /v1/track/pause?", "GET /v1/track/resume?", "GET /v1/track/complete?", "\"action\":\"onAudioAdClosed\"")) {
            assertTrue(step, all.contains(step));
        }
    }
}
