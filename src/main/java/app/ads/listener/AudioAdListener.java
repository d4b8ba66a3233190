/*
 * Callbacks for audio ads being loaded, displayed and closed, plus runtime-data and toaster hooks
 * that take ad counts.
 */
package app.ads.listener;

import org.jetbrains.annotations.NotNull;

public interface AudioAdListener {
    void onAudioAdLoaded();
    void onAudioAdDisplayed();
    void onAudioAdClosed();
    void updateSelroRelGameSideRuntime(@NotNull String runtimeData);
    void showAudioAdToasterOnStart(int currentAd, int totalAds);
    void showAudioAdToasterOnEnd(int adCount);
}
