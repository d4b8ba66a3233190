// Stand-in for Firebase Remote Config (the build names it B5.q_2): there is no config server
// here, so a fetch activates nothing and values come from the defaults set by the app.
package B5;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class q_2 {
    private static final q_2 instance = new q_2();
    private final Map<String, Object> defaults = new HashMap<>();
    private w_2 settings;

    public static q_2 getInstance() {
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(w_2 configSettings) {
        settings = configSettings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.putAll(values);
        return Tasks.forResult(null);
    }

    /** True when fetched values were activated; with no server none ever are. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public boolean getBoolean(String key) {
        Object v = defaults.get(key);
        return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v));
    }

    public double getDouble(String key) {
        Object v = defaults.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
    }

    public long getLong(String key) {
        Object v = defaults.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public String getString(String key) {
        Object v = defaults.get(key);
        return v == null ? "" : String.valueOf(v);
    }
}
