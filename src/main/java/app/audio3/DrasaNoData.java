/*
 * Keeps two audio ad pacing numbers, the puzzle gap and the count of audio ads seen on a puzzle,
 * in a per-game JSON file. The constructor loads the file at once, so the mediation config must be
 * ready before an instance is built. Getters and setters only touch the in-memory AudioAdConfig,
 * and nothing reaches disk until saveData runs. Load and save catch every exception and only log
 * it, so a missing or corrupt file leaves the defaults in place.
 */
package app.audio3;

import app.util2.FileIo;
import app.util2.Logger2;
import app.util2.AdmonAdUtils;

import admon.mediation.AdmonMediation;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

public final class DrasaNoData {
    /**
     * Stays at its defaults when the file is absent, rejected or unparseable.
     */
    public AudioAdConfig data = new AudioAdConfig();

    public DrasaNoData() {
        Logger2.INSTANCE.d("Data:", "DrasaNoData: trying to load data");
        this.loadData();
    }

    public final String getFileName() {
        // Needs the mediation instance and its config ready, e.g. game id 42 gives
        // "42-DrasaNoData.json".
        return AdmonMediation.Companion.getInstance().getAdmonConfig().gameId() + "-DrasaNoData.json";
    }

    public final void loadData() {
        Logger2 logger = Logger2.INSTANCE;
        logger.d("Data:", "DrasaNoData: loadData");

        try {
            // A read failure is caught by the outer handler, which does not log the input.
            String input = FileIo.INSTANCE.readFile(this.getFileName());
            logger.d("Data:", "DrasaNoData: loadData: loaded - " + input);

            // Only input that isValidString accepts is parsed; anything else leaves data unchanged
            // with no error logged.
            boolean validJSONString = AdmonAdUtils.INSTANCE.isValidString(input);
            if (validJSONString) {
                try {
                    // A parse error, or a root that is not a JSON object, throws here; the inner
                    // handler logs it together with the raw input.
                    JsonObject formatter = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(input));
                    this.data.parseJson(formatter);
                } catch (Exception e) {
                    logger.e("Data:", "DrasaNoData: Could not parse data of loadData " + input, e);
                }

            }
        } catch (Exception e) {
            logger.e("Data:", "DrasaNoData: Could not parse data of loadData", e);
        }
    }

    public final int getAudioAdPuzzleGap() {
        return this.data.getAudioAdPuzzleGap();
    }

    public final int getNumAudioSeenOnAPuzzle() {
        return this.data.getNumAudioSeenOnAPuzzle();
    }

    public final void saveData() {
        Logger2.INSTANCE.d("Data:", "DrasaNoData: saveRuntime");

        try {
            JsonObject jsonStr = this.data.toJson();
            // When the check fails, nothing is written and nothing is logged, so the file keeps
            // its old contents.
            boolean validJSON = AdmonAdUtils.INSTANCE.isValidJSONObject(jsonStr);
            if (validJSON) {
                FileIo.INSTANCE.writeFile(this.getFileName(), jsonStr.toString());
            }
        } catch (Exception e) {
            Logger2.INSTANCE.e("Data:", "DrasaNoData: Could not parse data of saveData", e);
        }

    }

    /**
     * Changes memory only; call saveData to keep the value across loads.
     */
    public final void setAudioAdPuzzleGap(int value) {
        this.data.setAudioAdPuzzleGap(value);
    }

    public final void setNumAudioSeenOnAPuzzle(int value) {
        this.data.setNumAudioSeenOnAPuzzle(value);
    }

}
