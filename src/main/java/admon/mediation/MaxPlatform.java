/*
 * Declares the calls the mediation makes on its MAX side: for each of four formats, creating,
 * loading and showing its ad object, plus consent, initialization, the user identifier and lookups
 * between placement names, ad unit ids and unit objects. Each format has its own unit type:
 * AppOpenAdUnit for app open, ad.max.MaxAdUnit for banners, ads.interstitial.MaxAdUnit for
 * interstitials and AdLoadRecord for video. For every format, one update method fills an
 * id-to-name map and another a name-to-unit map, and matching getters return names, units and
 * tracking state.
 */
package admon.mediation;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ad.max.MaxAdUnit;
import ads.AdTrackingState;
import ads.adunit.AdLoadRecord;
import mediation.max.appopen.AppOpenAdUnit;

/**
 * The MAX side of the mediation, one method a format and action. The factory returns
 * AdNetworkBridge2.
 */
public interface MaxPlatform {
    /**
     * App open has create, isReady, load and show, but no destroy and no dynamic-bid method.
     */
    void appOpenCreateAdObj(@NotNull AppOpenAdUnit adUnit);
    boolean appOpenIsReady(@NotNull AppOpenAdUnit adUnit);
    boolean appOpenLoad(@NotNull AppOpenAdUnit adUnit);
    boolean appOpenShow(@NotNull AppOpenAdUnit adUnit);

    /**
     * Banners create an ad view instead of an ad object, and they are the only format with hide
     * and without isReady.
     */
    void bannerCreateAdView(@NotNull MaxAdUnit adUnit);
    boolean bannerHide(@NotNull MaxAdUnit adUnit);
    boolean bannerLoad(@NotNull MaxAdUnit adUnit, boolean useAmazonBids, boolean stopRefreshAfterLoad);
    /**
     * Only banners and interstitials take dynamic bids, and either bid value may be null.
     */
    boolean bannerSetDynamicBids(@NotNull MaxAdUnit adUnit, @Nullable String bidValue, @Nullable String secondaryBidValue, boolean disablePrecache);
    boolean bannerShow(@NotNull MaxAdUnit adUnit, boolean stopRefresh);

    void grantConsent();
    boolean hasUserConsent();
    void initialize(@Nullable List<String> adUnitIds);
    void initializeAmazon(@NotNull String appId);

    /**
     * Interstitial methods spell out ads.interstitial.MaxAdUnit, because the imported MaxAdUnit is
     * the banner type from ad.max.
     */
    void interstitialCreateAdObj(@NotNull ads.interstitial.MaxAdUnit adUnit);
    void interstitialDestroy(@NotNull ads.interstitial.MaxAdUnit adUnit);
    boolean interstitialIsReady(@NotNull ads.interstitial.MaxAdUnit adUnit);
    /**
     * Interstitial and video loads take the same bid flag as banners, but not the banner's
     * stopRefreshAfterLoad flag.
     */
    boolean interstitialLoad(@NotNull ads.interstitial.MaxAdUnit adUnit, boolean useAmazonBids);
    boolean interstitialSetDynamicBids(@NotNull ads.interstitial.MaxAdUnit adUnit, @Nullable String bidValue, @Nullable String secondaryBidValue, boolean disableB2bAdUnit);
    boolean interstitialShow(@NotNull ads.interstitial.MaxAdUnit adUnit);

    boolean isDoNotSell();
    void revokeConsent();
    void showMediationDebugger();
    void updateUserIdentifier(@NotNull String syncId);

    /**
     * Lookups by ad unit id return the shared AdTrackingState type, while lookups by name return
     * each format's own unit type.
     */
    @Nullable AdTrackingState getAppOpenAdUnitForAdUnitId(@NotNull String adUnitId);
    @Nullable AppOpenAdUnit getAppOpenAdUnitForName(@NotNull String name);
    @Nullable String getAppOpenNameForAdUnitId(@NotNull String adUnitId);
    /**
     * Name maps are returned as HashMap, the concrete mutable type, not a read-only Map.
     */
    @NotNull HashMap<String, AppOpenAdUnit> getAppOpenNameToAdUnitMap();
    @Nullable AdTrackingState getBannerAdUnitForAdUnitId(@NotNull String adUnitId);
    @Nullable MaxAdUnit getBannerAdUnitForName(@NotNull String name);
    @Nullable MaxAdUnit getBannerAdUnitWithNullAdView();
    @Nullable String getBannerNameForAdUnitId(@NotNull String adUnitId);
    @NotNull HashMap<String, MaxAdUnit> getBannerNameToAdUnitMap();
    int getBannerNumberOfAdUnitsInitialised();
    @Nullable AdTrackingState getInterstitialAdUnitForAdUnitId(@NotNull String adUnitId);
    @Nullable ads.interstitial.MaxAdUnit getInterstitialAdUnitForName(@NotNull String name);
    @Nullable ads.interstitial.MaxAdUnit getInterstitialAdUnitWithLastInitializedAdObj();
    @Nullable ads.interstitial.MaxAdUnit getInterstitialAdUnitWithNullAdObj();
    /**
     * Only interstitials expose their initialized placement names, and only banners and
     * interstitials a count of initialized units.
     */
    @NotNull List<String> getInterstitialInitializedPlacementNames();
    @Nullable String getInterstitialNameForAdUnitId(@NotNull String adUnitId);
    @NotNull HashMap<String, ads.interstitial.MaxAdUnit> getInterstitialNameToAdUnitMap();
    int getInterstitialNumberOfAdUnitsInitialised();
    @Nullable AdTrackingState getVideoAdUnitForAdUnitId(@NotNull String adUnitId);
    @Nullable AdLoadRecord getVideoAdUnitForName(@NotNull String name);
    @Nullable String getVideoNameForAdUnitId(@NotNull String adUnitId);
    @NotNull HashMap<String, AdLoadRecord> getVideoNameToAdUnitMap();

    void updateAppOpenAdUnitIdToNameMap(@NotNull String adUnitId, @NotNull String name);
    /**
     * A name-to-unit update accepts a null unit, while the id-to-name updates take two non-null
     * strings.
     */
    void updateAppOpenNameToAdUnitMap(@NotNull String name, @Nullable AppOpenAdUnit adUnit);
    void updateBannerAdUnitIdToNameMap(@NotNull String adUnitId, @NotNull String name);
    void updateBannerNameToAdUnitMap(@NotNull String name, @Nullable MaxAdUnit adUnit);
    void updateInterstitialAdUnitIdToNameMap(@NotNull String adUnitId, @NotNull String name);
    void updateInterstitialNameToAdUnitMap(@NotNull String name, @Nullable ads.interstitial.MaxAdUnit adUnit);
    void updateVideoAdUnitIdToNameMap(@NotNull String adUnitId, @NotNull String name);
    void updateVideoNameToAdUnitMap(@NotNull String name, @Nullable AdLoadRecord adUnit);

    /**
     * Video has the same create, destroy, isReady, load and show set as interstitials, but no
     * dynamic-bid method.
     */
    void videoCreateAdObj(@NotNull AdLoadRecord adUnit);
    void videoDestroy(@NotNull AdLoadRecord adUnit);
    boolean videoIsReady(@NotNull AdLoadRecord adUnit);
    boolean videoLoad(@NotNull AdLoadRecord adUnit, boolean useAmazonBids);
    boolean videoShow(@NotNull AdLoadRecord adUnit);
}
