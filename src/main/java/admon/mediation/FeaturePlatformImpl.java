/*
 * FeaturePlatform with no fields of its own that forwards each call to one of two singletons: ad
 * closing goes to UidAdControl.INSTANCE and every token operation to UidIntegration.INSTANCE. The
 * checked ModelException and JSONException thrown by the delegates pass straight through to the
 * caller, since nothing here catches them.
 */
package admon.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import app.model.ModelException;
import app.uid.UidAdControl;
import app.uid.UidIntegration;

public final class FeaturePlatformImpl implements FeaturePlatform {
    @Override
    public void forceCloseAd() {
        UidAdControl.INSTANCE.forceCloseAd();
    }

    @Override
    @Nullable
    public String getUIDToken() {
        return UidIntegration.INSTANCE.getToken();
    }

    @Override
    public void initializeUID() throws ModelException {
        UidIntegration.INSTANCE.initialize();
    }

    @Override
    public void setUIDTokenAppLovin() {
        UidIntegration.INSTANCE.setTokenAppLovin();
    }

    @Override
    public void setUIDTokenInMobi() throws JSONException {
        UidIntegration.INSTANCE.setTokenInMobi();
    }

    @Override
    public void setUIDTokenMobileFuse() {
        UidIntegration.INSTANCE.setTokenMobileFuse();
    }

    @Override
    public void updateUIDAdvertisingToken() {
        UidIntegration.INSTANCE.updateAdvertisingToken();
    }
}
