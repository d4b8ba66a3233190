/*
 * Declares the callbacks an ad layer uses to report to its host: display, display failure, click
 * and hide events for rewarded, interstitial and app-open ads, and failure, expand, collapse and
 * click events for banners. Each ad event carries a non-null AdInfo, and each failure event adds
 * an error string. Further callbacks report paid revenue, availability changes and initialisation.
 */
package app.ads.listener;

import admon.mediation.AdInfo;

import org.jetbrains.annotations.NotNull;

public interface AdEventListener {
    void onAdRevenuePaid(@NotNull AdInfo info);
    /**
     * The rewarded hide event is the only ad event that carries an extra boolean.
     */
    void onRewardedVideoAdHidden(@NotNull AdInfo info, boolean rewarded);
    void onRewardedVideoAdDisplayed(@NotNull AdInfo info);
    void onRewardedVideoAdDisplayFailed(@NotNull AdInfo info, @NotNull String error);
    void onRewardedVideoAdClicked(@NotNull AdInfo info);
    void onInterstitialAdHidden(@NotNull AdInfo info);
    void onInterstitialAdDisplayed(@NotNull AdInfo info);
    void onInterstitialAdDisplayFailed(@NotNull AdInfo info, @NotNull String error);
    void onInterstitialAdClicked(@NotNull AdInfo info);
    void onBannerAdDisplayFailed(@NotNull AdInfo info, @NotNull String error);
    void onBannerAdExpanded(@NotNull AdInfo info);
    void onBannerAdCollapsed(@NotNull AdInfo info);
    void onBannerAdClicked(@NotNull AdInfo info);
    void onAppOpenAdDisplayed(@NotNull AdInfo info);
    void onAppOpenAdDisplayFailed(@NotNull AdInfo info, @NotNull String error);
    void onAppOpenAdHidden(@NotNull AdInfo info);
    void onAppOpenAdClicked(@NotNull AdInfo info);
    void onAdAvailabilityChanged(boolean payer, boolean forceRefresh);
    void onInitialized(@NotNull String adFormatsCsv);
}
