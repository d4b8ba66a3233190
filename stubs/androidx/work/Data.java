// Stand-in for androidx.work.Data (WorkManager is an AAR no registry here serves): a worker's
// key/value input.
package androidx.work;

import java.util.HashMap;
import java.util.Map;

public final class Data {
    private final Map<String, Object> values;

    Data(Map<String, Object> values) { this.values = new HashMap<>(values); }

    public String getString(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }

    @Override public String toString() { return "Data " + values; }

    public static final class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder putString(String key, String value) { values.put(key, value); return this; }

        public Data build() { return new Data(values); }
    }
}
