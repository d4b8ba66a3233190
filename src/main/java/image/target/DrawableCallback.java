/*
 * Main-thread callbacks for the start, success and error of a drawable load; only the success
 * result is declared non-null.
 */
package image.target;

import android.graphics.drawable.Drawable;

import androidx.annotation.MainThread;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DrawableCallback {
    @MainThread void onStart(@Nullable Drawable placeholder);

    @MainThread void onSuccess(@NotNull Drawable result);

    @MainThread void onError(@Nullable Drawable error);

    /**
     * Static counterparts of the three callbacks, each taking the callback instance explicitly;
     * their bodies are empty, so calling them has no effect.
     */
    abstract class DrawableCallbackHelper {
        @MainThread
        public static void onStart(@NotNull DrawableCallback drawableCallback, @Nullable Drawable placeholder) {
        }

        @MainThread
        public static void onSuccess(@NotNull DrawableCallback drawableCallback, @NotNull Drawable result) {
        }

        @MainThread
        public static void onError(@NotNull DrawableCallback drawableCallback, @Nullable Drawable error) {
        }
    }
}
