// Stand-in for the Oblatec audio-logo ad SDK (an ad service, not rebuilt): plain, it keeps its
// state and calls its listeners on the main thread as the real SDK would.
package io.oblatec.sdk;

import io.oblatec.sdk.callbackData.AdData;
import io.oblatec.sdk.callbackData.ImpressionData;

public interface AdListener {
    void onAvailabilityChanged(boolean isAdAvailable, AdData adData);

    void onShow();

    void onShowFailed(String placementID, AdUnit.ErrorShowReason reason, String errorMessage);

    void onImpression(ImpressionData data);

    void onClick();

    void onClose(AdUnit.CloseReason closeReason);

    void onPause(AdUnit.StateChangeReason pauseReason);

    void onResume(AdUnit.StateChangeReason resumeReason);

    void onMute(boolean isMuted);

    void onReward(float rewardScore);

    void onRewardedPopupAppear();

    void onRewardedPopupClosed(AdUnit.CloseReason closeReason);
}
