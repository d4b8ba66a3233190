/*
 * Host-supplied configuration and callbacks for the mediation layer. Subclasses must provide
 * identity, consent, subscriber and purchase state, experiment variants, runtime values, install
 * and purchase timestamps, exception logging and counter tracking, while every other query has a
 * fixed default. The four mediation toggles and the app-open game status default to true; all
 * feature flags, test mode and the build checks default to false, so a subclass that overrides
 * nothing enables none of the gated features.
 */
package admon.mediation;

import app.audio.EvtaVioUiConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppConfig {
    public abstract int getExperimentVariant(@NotNull String experimentName);

    public abstract boolean hasConsent();

    public abstract boolean isSubscriber();

    @NotNull
    public abstract String getRuntime(@NotNull String runtimeKey);

    public abstract int gameId();

    @NotNull
    public abstract String syncId();

    public abstract int walletBalance();

    @NotNull
    public abstract String trackingId();

    @NotNull
    public abstract String userHashParams();

    public abstract double totalIAPAmount();

    /**
     * Unlike the feature flags further down, each mediation format is on by default, and a
     * subclass turns one off by overriding its method.
     */
    public boolean mediationBannerEnabled() {
        return true;
    }

    public boolean mediationInterstitialEnabled() {
        return true;
    }

    public boolean mediationAppOpenEnabled() {
        return true;
    }

    public boolean mediationRewardedVideoEnabled() {
        return true;
    }

    public abstract void logException(@NotNull Exception exception);

    @NotNull
    public String applicationId() {
        return "";
    }

    @NotNull
    public String countryCode() {
        return "";
    }

    @NotNull
    public String userEmail() {
        return "";
    }

    /**
     * All seven arguments are non-null strings, so a caller with no value for a slot must still
     * pass a string.
     */
    public abstract void trackCounter(@NotNull String category, @NotNull String action, @NotNull String label, @NotNull String subLabel, @NotNull String testName, @NotNull String testValue, @NotNull String eventCategory);

    public boolean testMode() {
        return false;
    }

    public boolean amazonBuild() {
        return false;
    }

    public boolean dtBuild() {
        return false;
    }

    /**
     * Returns 0 unless overridden, alongside dtBuild returning false by default.
     */
    public int dtBuildNumber() {
        return 0;
    }

    public boolean featureSelroRelEnabled() {
        return false;
    }

    public boolean featureUIDIntegration() {
        return false;
    }

    public boolean featureITCachingV3Enabled() {
        return false;
    }

    public boolean featureSoundTracking() {
        return false;
    }

    public boolean featureRalbeNor() {
        return false;
    }

    public boolean featureReducedRewardedVideoEnabled() {
        return false;
    }

    /**
     * Defaults to true, unlike the false feature flags around it.
     */
    public boolean getGameStatusToShowAppOpen() {
        return true;
    }

    public boolean featurePriceCeilingBannerEnabled() {
        return false;
    }

    public boolean featureForceClose() {
        return false;
    }

    public boolean featureWelriLiaVideoEnabled() {
        return false;
    }

    public boolean featureWelriLiaInterstitialEnabled() {
        return false;
    }

    public boolean featureWelriLiaBannerEnabled() {
        return false;
    }

    public boolean featureEarlyCohortEnabled() {
        return false;
    }

    public boolean featureIxteLinEnabled() {
        return false;
    }

    public boolean featureVelnoRioInit() {
        return false;
    }

    public boolean featureAppOpenEnabled() {
        return false;
    }

    public boolean featureDTBuildEnabled() {
        return false;
    }

    public boolean featureRVCachingEnabled() {
        return false;
    }

    public boolean featureMultipleBannerCachingEnabled() {
        return false;
    }

    public boolean featureFenviRelPayersEnabled() {
        return false;
    }

    public boolean mediationBannerPlacementAtTop() {
        return false;
    }

    public abstract long installTimestamp();

    public abstract long purchaseTimestamp();

    public int getVideoLimit() {
        return 0;
    }

    /**
     * The variant argument is ignored here and null is returned, so callers must handle a missing
     * UI config.
     */
    @Nullable
    public EvtaVioUiConfig getEvtaVioUIConfig(int variant) {
        return null;
    }

    /**
     * Each call allocates a new zero-length array, so the three screen and popup lists share no
     * array between calls and can be iterated without a null check.
     */
    @NotNull
    public String[] getAudioTriggerScreens() {
        return new String[0];
    }

    @NotNull
    public String[] getAudioContinueScreens() {
        return new String[0];
    }

    @NotNull
    public String[] getAudioDiscontinuePopups() {
        return new String[0];
    }
}
