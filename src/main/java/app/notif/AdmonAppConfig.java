/*
 * Answers the mediation's questions about this app and its user. Experiment variants come from
 * Crux's ExperimentManager first and fall back to GameState. User values come from UserProfile,
 * consent from what AdsManager stored, and country from NativeBridge. The GameState and
 * UserProfile lookups swallow their exceptions, so a missing source yields 0, false or "" rather
 * than an error. Many feature switches are fixed to true, several amounts are fixed to 0, and the
 * install time is read from the package manager through the activity that ActivityHolder holds.
 */
package app.notif;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.jetbrains.annotations.NotNull;

import admon.mediation.ActivityHolder;

import admon.mediation.AppConfig;
import analytics2.Analytics;
import analytics2.ExperimentManager;
import analytics2.NativeBridge;
import analytics2.RuntimeConfig;
import analytics2.TrackingManager;
import analytics2.UserProfile;

/**
 * The app's side of the mediation's config: experiments and runtimes through the app's own
 * lookups (Crux's modules once they are ready, else GameState), the user from UserProfile,
 * exceptions to Analytics and counters to TrackingManager. The game carries every runtime feature
 * named below; each one's experiment and runtime decide whether it runs for this user.
 */
public class AdmonAppConfig extends AppConfig {
    /**
     * The app's game id, as its tracking sends it.
     */
    private static final int GAME_ID = 42;

    /**
     * The game's screens on which an audio ad may start, as Dart names them in onScreenChange.
     */
    private static final String[] AUDIO_TRIGGER_SCREENS = {"puzzle_screen"};

    /**
     * Any exception from GameState.get() becomes null, so each caller below falls back to 0 or
     * false instead of failing.
     */
    private static GameState gameState() {
        try {
            return GameState.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any exception from UserProfile.get() becomes null, so the user getters below return ""
     * instead of failing.
     */
    private static UserProfile userProfile() {
        try {
            return UserProfile.get();
        } catch (Exception e) {
            return null;
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    @Override
    public int getExperimentVariant(@NotNull String experimentName) {
        try {
            // Crux's variant arrives as text. A null or non-numeric value throws
            // NumberFormatException, and 0 counts as no choice; both fall through to GameState.
            // For example, "2" returns 2 at once, while "" or "0" asks GameState.
            int variant = Integer.parseInt(ExperimentManager.getChosenVariant(experimentName));
            if (variant != 0) return variant;
        } catch (NumberFormatException e) {
            // no variant from Crux
        }
        GameState state = gameState();
        // With no GameState, the variant is 0.
        return state == null ? 0 : state.getChosenVariant(experimentName);
    }

    @Override
    public boolean hasConsent() {
        // Reads the choice AdsManager stored on the last grantConsent or revokeConsent; it is
        // false when nothing was stored or there is no main activity.
        return AdsManager.storedConsent();
    }

    @Override
    public boolean isSubscriber() {
        return false;
    }

    @NotNull
    @Override
    public String getRuntime(@NotNull String runtimeKey) {
        return orEmpty(RuntimeConfig.getRawRuntimeString(runtimeKey));
    }

    @Override
    public int gameId() {
        return GAME_ID;
    }

    @NotNull
    @Override
    public String syncId() {
        UserProfile profile = userProfile();
        return profile == null ? "" : orEmpty(profile.getSyncId());
    }

    @Override
    public int walletBalance() {
        return 0;
    }

    @NotNull
    @Override
    public String trackingId() {
        UserProfile profile = userProfile();
        return profile == null ? "" : orEmpty(profile.getTrackingRefId());
    }

    @NotNull
    @Override
    public String userHashParams() {
        UserProfile profile = userProfile();
        // Prefixes the hash as the parameter gi, so hash abc gives "gi=abc". No profile gives "",
        // and a profile without a hash gives "gi=".
        return profile == null ? "" : "gi=" + orEmpty(profile.getGameUserInfoHash());
    }

    @Override
    public double totalIAPAmount() {
        return 0;
    }

    @Override
    public void logException(@NotNull Exception exception) {
        Analytics.logException(exception);
    }

    @Override
    public void trackCounter(@NotNull String category, @NotNull String action, @NotNull String label, @NotNull String subLabel, @NotNull String testName, @NotNull String testValue, @NotNull String eventCategory) {
        // The mediation's seven fields pass straight through, and the two further fields
        // TrackingManager takes are sent empty.
        TrackingManager.trackCounter(category, action, label, subLabel, testName, testValue, eventCategory, "", "");
    }

    @NotNull
    @Override
    public String countryCode() {
        return orEmpty(NativeBridge.getCountry());
    }

    @NotNull
    @Override
    public String userEmail() {
        UserProfile profile = userProfile();
        return profile == null ? "" : orEmpty(profile.getEmail());
    }

    @Override
    public boolean dtBuild() {
        GameState state = gameState();
        // False when there is no GameState.
        return state != null && state.isInstalledFromDtBuild();
    }

    @Override
    public boolean featureVelnoRioInit() {
        // On when the admon_limited_ad_types_init experiment chose a positive variant; 0, meaning
        // no variant, leaves it off.
        return getExperimentVariant("admon_limited_ad_types_init") > 0;
    }

    @Override
    public boolean featureSoundTracking() {
        GameState state = gameState();
        // Only a switch value of 1 turns it on; any other value, or no GameState, leaves it off.
        return state != null && state.soundTrackingSwitch == 1;
    }

    @Override
    public boolean featureSelroRelEnabled() {
        // Returns true with no lookup, as do the feature switches after it.
        return true;
    }

    @Override
    public boolean featureUIDIntegration() {
        return true;
    }

    @Override
    public boolean featureITCachingV3Enabled() {
        return true;
    }

    @Override
    public boolean featureForceClose() {
        return true;
    }

    @Override
    public boolean featureWelriLiaVideoEnabled() {
        return true;
    }

    @Override
    public boolean featureWelriLiaInterstitialEnabled() {
        return true;
    }

    @Override
    public boolean featureWelriLiaBannerEnabled() {
        return true;
    }

    @Override
    public boolean featureIxteLinEnabled() {
        return true;
    }

    @Override
    public boolean featureAppOpenEnabled() {
        return true;
    }

    @Override
    public boolean featureDTBuildEnabled() {
        return true;
    }

    @Override
    public boolean featureRVCachingEnabled() {
        return true;
    }

    @Override
    public boolean featureMultipleBannerCachingEnabled() {
        return true;
    }

    @Override
    public boolean featurePriceCeilingBannerEnabled() {
        return true;
    }

    @NotNull
    @Override
    public String[] getAudioTriggerScreens() {
        // Hands out a copy, so a caller that changes the array cannot change what later calls see.
        return AUDIO_TRIGGER_SCREENS.clone();
    }

    /**
     * When the app was first installed (seconds); now when the system does not know.
     */
    @Override
    public long installTimestamp() {
        long installed = 0;
        // Before an activity is held this is null, and installed stays 0.
        Activity activity = ActivityHolder.Companion.getInstance().getActivity();
        try {
            if (activity != null) installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            Analytics.logException(e);
        }
        // firstInstallTime is in milliseconds. A 0, from no activity or a failed lookup, falls
        // back to now, and the result is then cut to seconds, so 5000 ms gives 5.
        return (installed > 0 ? installed : System.currentTimeMillis()) / 1000;
    }

    @Override
    public long purchaseTimestamp() {
        return 0;
    }
}
