/*
 * Contract for forcing an ad closed and managing a UID token: initialization, reading it, three
 * per-network setters and refreshing the advertising token.
 */
package admon.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import app.model.ModelException;

public interface FeaturePlatform {
    void forceCloseAd();
    @Nullable String getUIDToken();
    void initializeUID() throws ModelException;
    void setUIDTokenAppLovin();
    void setUIDTokenInMobi() throws JSONException;
    void setUIDTokenMobileFuse();
    void updateUIDAdvertisingToken();
}
