// Stand-in for the Oblatec audio-logo ad SDK (an ad service, not rebuilt): plain, it keeps its
// state and calls its listeners on the main thread as the real SDK would.
// An audio icon ad: once made it loads an ad (available, with its eCPM); showAd() plays it for
// AD_DURATION_MS (impression at once), pausing while the app is paused, then closes it and loads
// the next. removeAd() closes a playing ad early; release() ends the unit.
package io.oblatec.sdk;

import android.app.Activity;
import io.oblatec.sdk.callbackData.AdData;
import io.oblatec.sdk.callbackData.ImpressionData;

public class AdUnit {
    public static final long AD_DURATION_MS = 15_000;
    /** The eCPM, in dollars, the stand-in's ads pay. */
    public static double ecpm = 1.5;

    public enum PlacementType { AudioIconAd, AudioRewardedAd }

    public enum CloseReason { Completed, ForceClosed, UserClosed }

    public enum StateChangeReason { AppPaused, AppResumed, AudioFocus }

    public enum ErrorShowReason { NotAvailable, AlreadyShowing, Released }

    private final PlacementType placementType;
    private final AdListener listener;
    private final String placementId;
    private final Runnable complete = () -> close(CloseReason.Completed);
    private boolean available;
    private boolean showing;
    private boolean paused;
    private boolean released;
    private long remainingMs;
    private long resumedAt;
    private AdPosition.IconPosition iconPosition = AdPosition.IconPosition.TopRight;
    private int horizontalOffset;
    private int verticalOffset;
    private int iconSize;

    public AdUnit(Activity activity, PlacementType placementType, AdListener listener, String placementId) {
        this.placementType = placementType;
        this.listener = listener;
        this.placementId = placementId;
        OblatecSDK.UNITS.add(this);
        load();
    }

    public boolean isAdAvailable() {
        return available && !released;
    }

    public void showAd() {
        if (released || showing || !available) {
            ErrorShowReason reason = released ? ErrorShowReason.Released
                    : showing ? ErrorShowReason.AlreadyShowing : ErrorShowReason.NotAvailable;
            OblatecSDK.MAIN.post(() -> { if (listener != null) listener.onShowFailed(placementId, reason, reason.name()); });
            return;
        }
        available = false;
        showing = true;
        paused = false;
        remainingMs = AD_DURATION_MS;
        resumedAt = android.os.SystemClock.uptimeMillis();
        OblatecSDK.MAIN.postDelayed(complete, remainingMs);
        OblatecSDK.MAIN.post(() -> {
            if (listener == null) return;
            listener.onShow();
            listener.onImpression(new ImpressionData(placementId, placementType, OblatecSDK.sessionId, ecpm / 1000.0));
        });
    }

    public void removeAd() {
        if (showing) close(CloseReason.ForceClosed);
    }

    public void release() {
        OblatecSDK.MAIN.removeCallbacks(complete);
        showing = false;
        released = true;
        available = false;
        OblatecSDK.UNITS.remove(this);
    }

    public void setIconPosition(AdPosition.IconPosition position, int horizontalOffset, int verticalOffset) {
        this.iconPosition = position;
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
    }

    public void setIconSize(int size) {
        this.iconSize = size;
    }

    public AdPosition.IconPosition getIconPosition() {
        return iconPosition;
    }

    public int getIconSize() {
        return iconSize;
    }

    public boolean isShowing() {
        return showing;
    }

    void pause(StateChangeReason reason) {
        if (!showing || paused) return;
        paused = true;
        OblatecSDK.MAIN.removeCallbacks(complete);
        remainingMs -= android.os.SystemClock.uptimeMillis() - resumedAt;
        if (listener != null) listener.onPause(reason);
    }

    void resume(StateChangeReason reason) {
        if (!showing || !paused) return;
        paused = false;
        resumedAt = android.os.SystemClock.uptimeMillis();
        OblatecSDK.MAIN.postDelayed(complete, Math.max(0, remainingMs));
        if (listener != null) listener.onResume(reason);
    }

    private void close(CloseReason reason) {
        if (!showing) return;
        showing = false;
        OblatecSDK.MAIN.removeCallbacks(complete);
        if (listener != null) listener.onClose(reason);
        load();
    }

    /** An ad is ready on the next main-loop turn, unless the unit was released. */
    private void load() {
        OblatecSDK.MAIN.post(() -> {
            if (released || showing) return;
            available = true;
            if (listener != null) listener.onAvailabilityChanged(true, new AdData(ecpm));
        });
    }
}
