/*
 * Connects AppLovin MAX mediation to the Crackle SDK for banner-style views, interstitial,
 * rewarded, app-open and native ads. Each load method builds a fresh Crackle ad object, stores it
 * in a field, and wires a Crackle listener that turns SDK events into MAX listener calls. It then
 * applies the floor and country read from the custom parameters and starts the load. The show
 * methods read the object left by the last load of the same format, so a load must come before its
 * show. Every Throwable is caught and its stack trace is sent to SspRegistry, and MAX gets an
 * error code instead of an exception.
 */
package tech.jalvalor.mediation.max;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxAppOpenAdapter;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxNativeAdAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tech.jalvalor.core_sdk.AdSize;
import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.CrackleSdk;
import tech.jalvalor.core_sdk.ads.CrackleAdLoader;
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd;
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd;
import tech.jalvalor.core_sdk.ads.CrackleAdView;
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleMaxNativeAdView;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd;
import tech.jalvalor.core_sdk.core.SspRegistry;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener;

@Keep
public class CrackleMediationAdapter extends MediationAdapterBase implements
        MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter, MaxNativeAdAdapter, MaxAppOpenAdapter {

    /**
     * Sent as the message with both the success and the failure initialization status.
     */
    private static final String DOMAIN_NAME = "crackle";

    /**
     * Loader from the most recent native load; each native load replaces it, and onDestroy
     * releases it.
     */
    private CrackleAdLoader crackleAdLoader;

    /**
     * View from the most recent loadAdViewAd call; it is the object handed to MAX on load and is
     * destroyed in onDestroy.
     */
    private CrackleAdView crackleAdView;
    /**
     * Each of these three fields holds the ad from the most recent load of its format and is read
     * by the matching show method; a second load before showing replaces the earlier ad.
     */
    private CrackleInterstitialAd crackleInterstitialAd;
    private CrackleRewardedAd crackleRewardedAd;
    private CrackleAppOpenAd crackleAppOpenAd;

    public CrackleMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public String getAdapterVersion() {
        // The same string appears as the av value in every error report tag in this class.
        return "1.0.2.0";
    }

    @Override
    public String getSdkVersion() {
        return "1.0.2";
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity,
                           OnCompletionListener onCompletionListener) {
        // Any throwable from the SDK is reported to SspRegistry and not rethrown. If it escapes
        // here, the completion listener is called with a failure status.
        try {
            // Every load method sets this same status before creating its ad object.
            SspRegistry.INSTANCE.setStatus("1");
            // The SDK's callback signals completion as INITIALIZED_SUCCESS, with DOMAIN_NAME as
            // the message.
            CrackleSdk.INSTANCE.initialize(activity.getApplicationContext(),
                    (() -> onCompletionListener.onCompletion(
                            InitializationStatus.INITIALIZED_SUCCESS, DOMAIN_NAME)));
        } catch (Throwable th) {
            // MAX is answered before the error report, so initialization completes even if
            // reporting then throws.
            onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_FAILURE, DOMAIN_NAME);
            // Only the stack frames are turned into text by Arrays.toString; the exception message
            // and type are not included.
            SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=1.0.2.0");
        }
    }

    /**
     * Missing keys fall back to "" for country and "0" for fp, which later gives a 0.0 floor; for
     * example a bundle holding only fp "150" yields country "" and fp "150". A null bundle throws
     * here, and the caller's outer catch fails the load as UNSPECIFIED.
     */
    private ServerParams getServerParams(@NonNull final Bundle params) {
        return new ServerParams(
                params.getString("country", ""),
                params.getString("fp", "0"));
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat,
                             Activity activity, MaxAdViewAdapterListener listener) {
        try {
            SspRegistry.INSTANCE.setStatus("1");
            crackleAdView = new CrackleAdView(activity);
            // Only BANNER, MREC and LEADER are mapped to a Crackle size; any other format fails at
            // once with INVALID_CONFIGURATION and no request is made.
            if (adFormat == MaxAdFormat.BANNER) {
                crackleAdView.setAdSizes(AdSize.BANNER.INSTANCE);
            } else if (adFormat == MaxAdFormat.MREC) {
                crackleAdView.setAdSizes(AdSize.RECTANGLE.INSTANCE);
            } else if (adFormat == MaxAdFormat.LEADER) {
                crackleAdView.setAdSizes(AdSize.LEADERBOARD.INSTANCE);
            } else {
                listener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
                return;
            }
            crackleAdView.setListener(new CrackleAdViewAdListener() {
                @Override
                public void onAdLoaded(double arpm) {
                    // The view stored in the field is the one MAX receives for display; the arpm
                    // value is not passed on.
                    listener.onAdViewAdLoaded(crackleAdView);
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError error) {
                    // Whatever the Crackle error is, MAX sees NO_FILL; the AdsError detail is
                    // dropped.
                    listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
                }

                @Override
                public void onAdClicked() {
                    listener.onAdViewAdClicked();
                }
            });
            ServerParams sdkParams = getServerParams(parameters.getCustomParameters());
            try{
                // fp is parsed as a whole number of cents and divided by 100, so "150" gives 1.5
                // and "0" gives 0.0.
                int cents = Integer.parseInt(sdkParams.getFp());
                double dollars = (double) cents / 100;
                crackleAdView.sfp(dollars);
            } catch (Throwable th) {
                // A value that is not an int, such as "1.50", "" or one beyond int range, throws
                // NumberFormatException; the floor falls back to 0.0, the error is reported and
                // the load still goes ahead.
                crackleAdView.sfp(0.0);
                SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                        "adapter=s1&av=1.0.2.0");
            }
            // Country is applied through the registry before the request; it is "" when the key is
            // absent.
            SspRegistry.INSTANCE.applyCountry(activity.getBaseContext(), sdkParams.getCountry());
            crackleAdView.setAdUnit(parameters.getThirdPartyAdPlacementId());
            // Runs last, after the listener, floor, country and ad unit are all set on the view.
            crackleAdView.loadAd();
        } catch (Throwable th) {
            // Setup exceptions, including a null activity or null custom parameters, give
            // UNSPECIFIED; NO_FILL comes only from the SDK's load-failure callback.
            listener.onAdViewAdLoadFailed(MaxAdapterError.UNSPECIFIED);
            SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=1.0.2.0");
        }
    }

    @Override
    public void loadAppOpenAd(@NonNull MaxAdapterResponseParameters parameters,
                              @Nullable Activity activity, @NonNull MaxAppOpenAdapterListener listener) {
        try {
            // App open alone checks for a null activity and fails with MISSING_ACTIVITY before
            // setting status or replacing the field; the other load methods would throw on the
            // null and report UNSPECIFIED.
            if (activity == null) {
                listener.onAppOpenAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY);
            } else {
                SspRegistry.INSTANCE.setStatus("1");
                // The activity's base context is used both to build the ad and for applyCountry.
                Context context = activity.getBaseContext();
                crackleAppOpenAd = new CrackleAppOpenAd(
                        context, parameters.getThirdPartyAdPlacementId());
                crackleAppOpenAd.setListener(new CrackleAdListener() {
                    @Override
                    public void onAdLoaded(double arpm) {
                        // Lifecycle events map one to one onto MAX app-open events, and dismissal
                        // is reported as hidden. These callbacks also carry the events for the
                        // later showAppOpenAd call.
                        listener.onAppOpenAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull AdsError error) {
                        listener.onAppOpenAdLoadFailed(MaxAdapterError.NO_FILL);
                    }

                    @Override
                    public void onAdDismissed() {
                        listener.onAppOpenAdHidden();
                    }

                    @Override
                    public void onAdFailedToShow(@NonNull AdsError error) {
                        // Any show-time error from the SDK becomes AD_DISPLAY_FAILED.
                        listener.onAppOpenAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                    }

                    @Override
                    public void onAdDisplayed() {
                        listener.onAppOpenAdDisplayed();
                    }

                    @Override
                    public void onAdClicked() {
                        listener.onAppOpenAdClicked();
                    }

                });
                // Same cents-to-floor conversion and 0.0 fallback as for banner views.
                ServerParams sdkParams = getServerParams(parameters.getCustomParameters());
                try{
                    int cents = Integer.parseInt(sdkParams.getFp());
                    double dollars = (double) cents / 100;
                    crackleAppOpenAd.sfp(dollars);
                } catch (Throwable th) {
                    crackleAppOpenAd.sfp(0.0);
                    SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                            "adapter=s1&av=1.0.2.0");
                }
                SspRegistry.INSTANCE.applyCountry(context, sdkParams.getCountry());
                crackleAppOpenAd.loadAd();
            }
        } catch (Throwable th) {
            listener.onAppOpenAdLoadFailed(MaxAdapterError.UNSPECIFIED);
            SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=1.0.2.0");
        }
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity,
            MaxInterstitialAdapterListener listener) {
        try {
            SspRegistry.INSTANCE.setStatus("1");
            // A null activity throws here and is reported as UNSPECIFIED by the outer catch.
            Context context = activity.getBaseContext();
            crackleInterstitialAd = new CrackleInterstitialAd(
                    context, parameters.getThirdPartyAdPlacementId());
            crackleInterstitialAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdLoaded(double arpm) {
                    listener.onInterstitialAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError error) {
                    listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
                }

                @Override
                public void onAdDismissed() {
                    // The listener given at load time also gets the display, click and hidden
                    // events after showInterstitialAd runs.
                    listener.onInterstitialAdHidden();
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError error) {
                    listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                }

                @Override
                public void onAdDisplayed() {
                    listener.onInterstitialAdDisplayed();
                }

                @Override
                public void onAdClicked() {
                    listener.onInterstitialAdClicked();
                }
            });
            ServerParams sdkParams = getServerParams(parameters.getCustomParameters());
            try{
                int cents = Integer.parseInt(sdkParams.getFp());
                double dollars = (double) cents / 100;
                crackleInterstitialAd.sfp(dollars);
            } catch (Throwable th) {
                crackleInterstitialAd.sfp(0.0);
                SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                        "adapter=s1&av=1.0.2.0");
            }
            SspRegistry.INSTANCE.applyCountry(context, sdkParams.getCountry());
            crackleInterstitialAd.loadAd();
        } catch (Throwable th) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.UNSPECIFIED);
            SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=1.0.2.0");
        }
    }

    @Override
    public void loadNativeAd(MaxAdapterResponseParameters parameters, Activity activity,
            MaxNativeAdAdapterListener listener) {
        try {
            SspRegistry.INSTANCE.setStatus("1");
            Context context = activity.getBaseContext();
            // Success reaches MAX only through the forNativeAd callback, which converts the
            // delivered ad before passing it on.
            crackleAdLoader = new CrackleAdLoader.Builder(
                    context, parameters.getThirdPartyAdPlacementId())
                    .forNativeAd(ad -> {
                        CrackleNativeAd crackleNativeAd = (CrackleNativeAd) ad;
                        // The null second argument is the optional extra-info Bundle of the MAX
                        // callback.
                        listener.onNativeAdLoaded(
                                convertToMaxAd(context, crackleNativeAd), null);
                        // The callback type needs a return value, so null is returned.
                        return null;
                    }).withCrackleListener(new CrackleAdViewAdListener() {
                        @Override
                        public void onAdLoaded(double arpm) { }

                        @Override
                        public void onAdFailedToLoad(@NonNull AdsError error) {
                            listener.onNativeAdLoadFailed(MaxAdapterError.NO_FILL);
                        }

                        @Override
                        public void onAdClicked() {
                            // Clicks reach MAX through this listener, not through the MaxNativeAd
                            // wrapper.
                            listener.onNativeAdClicked();
                        }
                    }).build();
            ServerParams sdkParams = getServerParams(parameters.getCustomParameters());
            try{
                int cents = Integer.parseInt(sdkParams.getFp());
                double dollars = (double) cents / 100;
                crackleAdLoader.sfp(dollars);
            } catch (Throwable th) {
                crackleAdLoader.sfp(0.0);
                SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                        "adapter=s1&av=1.0.2.0");
            }
            SspRegistry.INSTANCE.applyCountry(context, sdkParams.getCountry());
            crackleAdLoader.loadAd();
        } catch (Throwable th) {
            listener.onNativeAdLoadFailed(MaxAdapterError.UNSPECIFIED);
            SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=1.0.2.0");
        }
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity,
            MaxRewardedAdapterListener listener) {
        try {
            SspRegistry.INSTANCE.setStatus("1");
            Context context = activity.getBaseContext();
            crackleRewardedAd = new CrackleRewardedAd(context, parameters.getThirdPartyAdPlacementId());
            crackleRewardedAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdLoaded(double arpm) {
                    listener.onRewardedAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError error) {
                    listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
                }

                @Override
                public void onAdDismissed() {
                    listener.onRewardedAdHidden();
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError error) {
                    listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                }

                @Override
                public void onAdDisplayed() {
                    listener.onRewardedAdDisplayed();
                }

                @Override
                public void onAdClicked() {
                    listener.onRewardedAdClicked();
                }
            });
            // This is separate from the lifecycle listener: the Crackle reward's amount and type
            // are copied into a MAX reward and passed to onUserRewarded.
            crackleRewardedAd.setRewardedListener(reward -> listener.onUserRewarded(MaxRewardImpl
                    .create(reward.getAmount(), reward.getType())));
            ServerParams sdkParams = getServerParams(parameters.getCustomParameters());
            try{
                int cents = Integer.parseInt(sdkParams.getFp());
                double dollars = (double) cents / 100;
                // Same cents-to-floor conversion and 0.0 fallback as the other formats.
                crackleRewardedAd.sfp(dollars);
            } catch (Throwable th) {
                crackleRewardedAd.sfp(0.0);
                SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                        "adapter=s1&av=1.0.2.0");
            }
            SspRegistry.INSTANCE.applyCountry(context, sdkParams.getCountry());
            crackleRewardedAd.loadAd();
        } catch (Throwable th) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.UNSPECIFIED);
            SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=1.0.2.0");
        }
    }

    @Override
    public void onDestroy() {
        // Only the banner view and the native loader are destroyed; the null checks cover an
        // adapter that never loaded those formats. The interstitial, rewarded and app-open fields
        // are left as they are.
        try{
            if (crackleAdView != null) crackleAdView.destroy();
            if (crackleAdLoader != null) crackleAdLoader.destroy();
        } catch (Throwable th) {
            SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=1.0.2.0");
        }
    }

    @Override
    public void showAppOpenAd(@NonNull MaxAdapterResponseParameters parameters,
                              @Nullable Activity activity, @NonNull MaxAppOpenAdapterListener listener) {
        try {
            // A null activity gives MISSING_ACTIVITY without touching the stored ad.
            if (activity == null) {
                listener.onAppOpenAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            } else {
                // If no app-open load has run on this adapter the field is null; the resulting
                // exception is caught below and reported as AD_DISPLAY_FAILED. The listener passed
                // here is used only for failures, and displayed or hidden events come from the
                // listener set at load time.
                if(crackleAppOpenAd.isReady()) {
                    crackleAppOpenAd.showAd(activity);
                } else {
                    listener.onAppOpenAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                }
            }
        } catch (Throwable th) {
            listener.onAppOpenAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=1.0.2.0");
        }
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity,
            MaxInterstitialAdapterListener listener) {
        try {
            // No ready ad gives AD_DISPLAY_FAILED without calling showAd; the activity is passed
            // to the SDK unchecked.
            if (crackleInterstitialAd.isReady()) {
                crackleInterstitialAd.showAd(activity);
            } else {
                listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        } catch (Throwable th) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=1.0.2.0");
        }
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity,
            MaxRewardedAdapterListener listener) {
        try {
            // A null field, when no rewarded load has run, ends in the catch as AD_DISPLAY_FAILED;
            // reward and display events come from the listeners set in loadRewardedAd.
            if(crackleRewardedAd.isReady()) {
                crackleRewardedAd.showAd(activity);
            } else {
                listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        } catch (Throwable th) {
            listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=1.0.2.0");
        }
    }

    /**
     * Builds a MaxNativeAd from the Crackle ad's assets and wraps it so rendering goes through
     * CrackleMaxNativeAdView; on any failure it returns an empty wrapper instead of null.
     */
    private MaxNativeAd convertToMaxAd(Context context, CrackleNativeAd nativeAd) {
        // As a local class it captures context and nativeAd, which prepareForInteraction needs
        // when MAX later binds the ad to its views.
        class MaxNativeAdWrapper extends MaxNativeAd {
            public MaxNativeAdWrapper(Builder builder) {
                super(builder);
            }

            @Override
            public boolean prepareForInteraction(List<View> clickableViews,
                    ViewGroup container) {
                // MAX's own setup runs first and its result is ignored; this method returns true
                // on every path, including after an error.
                super.prepareForInteraction(clickableViews, container);
                try {
                    // These constants are compared with the ad's name as strings "1", "3" and
                    // "14", and the name alone picks the rendering path below.
                    int NATIVE_ADMOB = 1;
                    int NATIVE_MAX_TEMPLATE_AD = 3;
                    int NATIVE_UNKNOWN = 14;
                    if (nativeAd.getName().equals(String.valueOf(NATIVE_ADMOB))) {
                        // For name "1" nothing is done beyond the super call.
                        return true;
                    } else if (nativeAd.getName().equals(String.valueOf(NATIVE_MAX_TEMPLATE_AD))
                            || nativeAd.getName().equals(String.valueOf(NATIVE_UNKNOWN))) {
                        // For names "3" and "14" inside a MaxNativeAdView, the template's main
                        // view is moved into a new CrackleMaxNativeAdView added to the template.
                        // The clickable list is rebuilt from the five template asset views in
                        // place of the list MAX passed.
                        if (container instanceof MaxNativeAdView) {
                            MaxNativeAdView parentNativeAdView =
                                    (MaxNativeAdView) container;
                            View mainView = parentNativeAdView.getMainView();
                            // Detached first because an Android view can have only one parent, and
                            // mainView is handed to the new view.
                            parentNativeAdView.removeView(mainView);
                            ArrayList<View> clickableViewsNew = new ArrayList<>();
                            clickableViewsNew.add(
                                    parentNativeAdView.getIconImageView());
                            clickableViewsNew.add(
                                    parentNativeAdView.getTitleTextView());
                            clickableViewsNew.add(
                                    parentNativeAdView.getAdvertiserTextView());
                            clickableViewsNew.add(
                                    parentNativeAdView.getBodyTextView());
                            clickableViewsNew.add(
                                    parentNativeAdView.getCallToActionButton());
                            parentNativeAdView
                                    .addView(new CrackleMaxNativeAdView(context, nativeAd, mainView,
                                            container, getMediaView(), clickableViewsNew));
                        } else {
                            // The new view is not kept or added by this code; it gets the
                            // container and MAX's own clickable list.
                            new CrackleMaxNativeAdView(context, nativeAd, null,
                                    container, getMediaView(), clickableViews);
                        }
                    } else {
                        // For every other name the media view is appended to the list MAX passed
                        // in, which changes that list, before the Crackle view is built.
                        clickableViews.add(getMediaView());
                        new CrackleMaxNativeAdView(context, nativeAd, null,
                                container, getMediaView(), clickableViews);
                    }
                } catch (Throwable th) {
                    // Errors are reported but not rethrown, and MAX still gets true below.
                    SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                            "adapter=s1&av=1.0.2.0");
                }
                return true;
            }
        }

        try {
            // Icon order: the SDK's drawable if present, else for name "5" a drawable fetched from
            // the icon URI, else a URI-based image that MAX loads itself.
            MaxNativeAd.MaxNativeAdImage icon = null;
            if (nativeAd.getIconDrawable() != null) {
                icon = new MaxNativeAd.MaxNativeAdImage(nativeAd.getIconDrawable());
            } else if (nativeAd.getName().equals("5")) {
                try {
                    Future<Drawable> iconFuture = createDrawableFuture(
                            String.valueOf(nativeAd.getIconUri()),
                            context.getResources());
                    // Blocks the calling thread for up to 2 seconds; a timeout or fetch error is
                    // caught below and leaves icon null, so the ad is built without an icon.
                    Drawable iconDrawable = iconFuture.get(2, TimeUnit.SECONDS);
                    if (iconDrawable != null) {
                        icon = new MaxNativeAd.MaxNativeAdImage(iconDrawable);
                    }
                } catch (Throwable th) {
                    SspRegistry.INSTANCE.reportError(Arrays.toString(th.getStackTrace()),
                            "adapter=s1&av=1.0.2.0");
                }
            } else {
                icon = new MaxNativeAd.MaxNativeAdImage(nativeAd.getIconUri());
            }
            // The main image also prefers a ready drawable and falls back to the URI.
            MaxNativeAd.MaxNativeAdImage mainImage =
                    nativeAd.getMainImageDrawable() != null
                            ? new MaxNativeAd.MaxNativeAdImage(nativeAd.getMainImageDrawable())
                            : new MaxNativeAd.MaxNativeAdImage(nativeAd.getMainImageUri());

            // Advertiser falls back to the store text when the ad has no advertiser; the media
            // view and options view come from the SDK as is.
            MaxNativeAd.Builder builder =
                    new MaxNativeAd.Builder().setAdFormat(MaxAdFormat.NATIVE)
                            .setTitle(nativeAd.getHeadline())
                            .setAdvertiser(nativeAd.getAdvertiser() != null
                                    ? nativeAd.getAdvertiser() : nativeAd.getStore())
                            .setBody(nativeAd.getBody())
                            .setCallToAction(nativeAd.getCallToAction())
                            .setIcon(icon)
                            .setMediaView(nativeAd.getMedia())
                            .setOptionsView(nativeAd.getOptionsView())
                            .setMainImage(mainImage)
                            .setStarRating(nativeAd.getStarRating());

            return new MaxNativeAdWrapper(builder);
        } catch (Throwable e) {
            SspRegistry.INSTANCE.reportError(Arrays.toString(e.getStackTrace()),
                    "adapter=s1&av=1.0.2.0");
            // An empty builder gives MAX a non-null ad with no assets; its prepareForInteraction
            // still uses the captured nativeAd.
            return new MaxNativeAdWrapper(new MaxNativeAd.Builder());
        }

    }

    /**
     * Holds the raw custom-parameter strings; fp stays unparsed here, and callers turn it into a
     * floor.
     */
    public static class ServerParams {
        public final String country;
        public final String fp;
        public ServerParams(final String country, final String fp) {
            this.country = country;
            this.fp = fp;
        }
        public String getCountry() {
            return country;
        }
        public String getFp() {
            return fp;
        }
    }
}
