/*
 * Drawable callback tied to a non-null view, restating the three load callbacks with the same
 * nullability and main-thread rules.
 */
package image.target;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.MainThread;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewTarget extends DrawableCallback {
    @NotNull View getView();

    @Override
    @MainThread void onError(@Nullable Drawable error);

    @Override
    @MainThread void onStart(@Nullable Drawable placeholder);

    @Override
    @MainThread void onSuccess(@NotNull Drawable result);
}
