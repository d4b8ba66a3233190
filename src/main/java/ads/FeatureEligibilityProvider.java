/*
 * Declares a provider of boolean eligibility flags, several keyed by an int variant and one by ad
 * type plus variant, together with two max ad unit counts and hooks for initialization and app
 * pause and resume.
 */
package ads;

public interface FeatureEligibilityProvider {
    void appPause();

    void appResume();

    boolean getBaseDefaultEligibility(int adType, int variant);

    boolean getDTBuildBannerEligibility(int variant);

    boolean getDTBuildInterstitialEligibility(int variant);

    boolean getDTBuildVideoEligibility(int variant);

    boolean getEarlyCohortBannerEligibility(int variant);

    boolean getEarlyCohortInterstitialEligibility(int variant);

    boolean getEarlyCohortVideoEligibility(int variant);

    boolean getITCachingV3Eligibility();

    int getITCachingV3MaxAdUnitCount();

    boolean getMultipleBannerEligibility();

    int getMultipleBannerMaxAdUnitCount();

    boolean getPriceCeilingBannerEligibility();

    void initialize();
}
