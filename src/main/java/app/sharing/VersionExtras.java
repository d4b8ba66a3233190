/*
 * Builds a version name from a fixed prefix and supplies a Bundle carrying one fixed query-type
 * entry.
 */
package app.sharing;

import android.os.Bundle;

public class VersionExtras {
    /**
     * These statics are public and non-final, so reassigning them changes the names built and the
     * bundles made afterwards.
     */
    public static String queryInfoTypeKey = "query_info_type";
    public static String requesterTypeValue = "requester_type_5";
    public static String versionPrefix = "UnityScar";
    public String versionName;

    public VersionExtras(String version) {
        // The prefix is read at construction; for example, "1.2" yields "UnityScar1.2".
        versionName = versionPrefix + version;
    }

    public Bundle getExtras() {
        // A new Bundle is built on each call.
        Bundle bundle = new Bundle();
        bundle.putString(queryInfoTypeKey, requesterTypeValue);
        return bundle;
    }

    public String getVersionName() {
        return versionName;
    }
}
