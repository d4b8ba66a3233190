/*
 * Declares a mediation facade covering feature and mediation initialization, consent grant and
 * revoke, app pause and resume, user ID updates and a debugger. Interstitial and rewarded video
 * ads are each reachable by placement and by ad type, with name lists, availability checks and
 * boolean show calls; banners can be shown or hidden.
 */
package ads;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MediationAdapter {
    void featureInitialize();

    /**
     * May return null for an ad unit ID, so callers must check the result.
     */
    @Nullable
    AdTrackingState getAdUnitForAdUnitId(@NotNull String adUnitId);

    @NotNull
    FeatureEligibilityProvider getFeatureControllerInstance();

    @NotNull
    List<String> getInterstitialAdTypeNames();

    @NotNull
    List<String> getInterstitialPlacementNames();

    @NotNull
    List<String> getRewardedVideoAdTypeNames();

    @NotNull
    List<String> getRewardedVideoPlacementNames();

    void grantConsent();

    boolean hideBanner();

    boolean isInterstitialAdTypeAvailable();

    boolean isInterstitialPlacementAvailable();

    boolean isPlacementPlaying();

    boolean isRewardedVideoAdTypeAvailable();

    boolean isRewardedVideoPlacementAvailable();

    void mediationInitialize(boolean value);

    void onAppPause();

    void onAppResume();

    void revokeConsent();

    boolean showBanner();

    boolean showInterstitialAdType();

    boolean showInterstitialPlacement();

    void showMediationDebugger();

    boolean showRewardedVideoAdType();

    boolean showRewardedVideoPlacement();

    void updateUserIdentifier(@NotNull String userId);
}
