package crux;

import java.util.Map;

/**
 * The bridge-specific hooks GameBridge holds (crux.bridge.GameBridgeImpl): local storage, the
 * Flutter documents folder, and the game's counters and analytics.
 */
public abstract class SessionConfig {

    public abstract String loadFromLocalStorage(String key);

    public abstract void setToLocalStorage(String key, String data);

    public abstract String getFlutterDocumentDirPath();

    public abstract void trackCounter(String k, String p, String c, String o, String f, String g, String s, String co, String oppId);

    public abstract void analyticsLogEvent(String name, Map<String, String> map);

    public abstract void analyticsLogException(Object o);

    public abstract String getFlutterGameShortName();

    public abstract String getBuildNumber();
}
