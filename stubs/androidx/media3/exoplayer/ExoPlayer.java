// Stand-in for media3's ExoPlayer. There is no audio device here: the player keeps the play clock
// on the main looper. prepare() goes BUFFERING then READY, play() runs the clock from the current
// position, the clip's end position ends it (ENDED), and every change reaches the listeners on the
// main thread. A media item with no end position has an unknown duration and never ends by itself.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import java.util.ArrayList;
import java.util.List;

public class ExoPlayer implements Player {
    public static final int STATE_IDLE = Player.STATE_IDLE;
    public static final int STATE_BUFFERING = Player.STATE_BUFFERING;
    public static final int STATE_READY = Player.STATE_READY;
    public static final int STATE_ENDED = Player.STATE_ENDED;
    /** media3's C.TIME_UNSET. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ExoPlayer build() {
            return new ExoPlayer(context);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final Runnable endRunnable = this::onClipEnd;
    private MediaItem mediaItem;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private float volume = 1f;
    /** Position when the clock last stopped, and when it last started. */
    private long positionMs;
    private long clockStartMs = -1;

    protected ExoPlayer(Context context) {
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        positionMs = 0;
    }

    /**
     * This stub ignores mediaItemIndex because it holds only one item; ExoPlayer seeks within the
     * item at that playlist index.
     */
    public void seekTo(int mediaItemIndex, long positionMs) {
        boolean running = clockStartMs >= 0;
        stopClock();
        this.positionMs = Math.max(0, positionMs);
        if (running) startClock();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Buffers, then is ready on the next main-loop turn; a missing URI is a player error. */
    public void prepare() {
        if (released || state != STATE_IDLE) return;
        // With no media item, ExoPlayer goes straight to STATE_ENDED; here that case, like a null
        // or empty URI, sends onPlayerError and leaves the state IDLE.
        if (mediaItem == null || mediaItem.uri == null || mediaItem.uri.isEmpty()) {
            PlaybackException error = new PlaybackException("Source error: no media URI", null,
                    PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
            handler.post(() -> {
                for (Listener l : new ArrayList<>(listeners)) l.onPlayerError(error);
            });
            return;
        }
        setState(STATE_BUFFERING);
        handler.post(() -> {
            if (released) return;
            setState(STATE_READY);
            updateClock();
        });
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        updateClock();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        return clockStartMs >= 0;
    }

    @Override
    public long getCurrentPosition() {
        long position = clockStartMs >= 0 ? positionMs + SystemClock.uptimeMillis() - clockStartMs : positionMs;
        long end = getContentDuration();
        return end == TIME_UNSET ? position : Math.min(position, end);
    }

    /**
     * Here only the clip end gives a duration, so unclipped content stays TIME_UNSET; ExoPlayer
     * takes the duration from the loaded media.
     */
    public long getContentDuration() {
        if (mediaItem == null || mediaItem.clippingConfiguration.endPositionMs == Long.MIN_VALUE) {
            return TIME_UNSET;
        }
        return mediaItem.clippingConfiguration.endPositionMs;
    }

    @Override
    public void release() {
        stopClock();
        released = true;
        listeners.clear();
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (Listener l : new ArrayList<>(listeners)) l.onPlaybackStateChanged(newState);
    }

    private void updateClock() {
        boolean shouldRun = playWhenReady && state == STATE_READY && !released;
        if (shouldRun && clockStartMs < 0) {
            startClock();
            for (Listener l : new ArrayList<>(listeners)) l.onIsPlayingChanged(true);
        } else if (!shouldRun && clockStartMs >= 0) {
            stopClock();
            for (Listener l : new ArrayList<>(listeners)) l.onIsPlayingChanged(false);
        }
    }

    private void startClock() {
        clockStartMs = SystemClock.uptimeMillis();
        long end = getContentDuration();
        if (end != TIME_UNSET) handler.postDelayed(endRunnable, Math.max(0, end - positionMs));
    }

    private void stopClock() {
        if (clockStartMs >= 0) positionMs = getCurrentPosition();
        clockStartMs = -1;
        handler.removeCallbacks(endRunnable);
    }

    private void onClipEnd() {
        stopClock();
        for (Listener l : new ArrayList<>(listeners)) l.onIsPlayingChanged(false);
        setState(STATE_ENDED);
    }
}
