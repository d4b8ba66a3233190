package crux;

import java.util.Map;

/**
 * The game's hooks that Crux calls: counters, analytics and the ids it tracks with. The app
 * supplies one (app.notif.CruxHolder) to R.CruxBridge.init.
 */
public abstract class GameSpecific {

    public abstract void trackCounter(String k, String p, String c, String o, String f, String g, String s, String co, String oppId);

    public abstract void analyticsLogEvent(String name, Map<String, String> map);

    public abstract void analyticsLogException(Object throwable);

    public abstract String getPsId();

    public abstract String getBuildNumber();

    public abstract String getRidForTracking();

    public abstract String getFlutterGameShortName();
}
