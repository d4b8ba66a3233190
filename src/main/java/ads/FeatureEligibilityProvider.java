package ads;

/**
 * Eligibility checks for ad features. Most take an int argument, and the two max count getters
 * pair with their matching eligibility flags.
 */
public interface FeatureEligibilityProvider {
    void appPause();

    void appResume();

    boolean getBaseDefaultEligibility(int i, int i2);

    boolean getDTBuildBannerEligibility(int i);

    boolean getDTBuildInterstitialEligibility(int i);

    boolean getDTBuildVideoEligibility(int i);

    boolean getEarlyCohortBannerEligibility(int i);

    boolean getEarlyCohortInterstitialEligibility(int i);

    boolean getEarlyCohortVideoEligibility(int i);

    boolean getITCachingV3Eligibility();

    int getITCachingV3MaxAdUnitCount();

    boolean getMultipleBannerEligibility();

    int getMultipleBannerMaxAdUnitCount();

    boolean getPriceCeilingBannerEligibility();

    void initialize();
}
