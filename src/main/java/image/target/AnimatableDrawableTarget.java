/*
 * Base for image targets that show a drawable in a view and keep an Animatable drawable running
 * only while a lifecycle owner is started. The placeholder, success and error callbacks all go
 * through swapDrawable, which stops the outgoing animation, stores the new drawable through the
 * subclass's setDrawable, and then starts or stops it according to isStarted. Lifecycle onStart
 * and onStop flip isStarted and apply the same rule to whatever drawable is current.
 */
package image.target;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AnimatableDrawableTarget implements ViewTarget, transition.TransitionTarget, DefaultLifecycleObserver {
    @Override
    @Nullable
    public abstract Drawable getDrawable();
    public abstract void setDrawable(@Nullable Drawable drawable);
    @Override
    @NotNull
    public abstract View getView();
    // Whether the lifecycle owner is started; animatable drawables only run while it is.
    public boolean isStarted;

    @Override
    public void onStart(@Nullable Drawable placeholder) {
        swapDrawable(placeholder);
    }

    @Override
    public void onSuccess(@NotNull Drawable result) {
        swapDrawable(result);
    }

    @Override
    public void onError(@Nullable Drawable error) {
        swapDrawable(error);
    }

    @Override
    public void onStart(@NotNull LifecycleOwner owner) {
        isStarted = true;
        updateAnimation();
    }

    @Override
    public void onStop(@NotNull LifecycleOwner owner) {
        isStarted = false;
        updateAnimation();
    }

    /**
     * Reads the current drawable through getDrawable. A null or non-animatable drawable is left
     * untouched.
     */
    public final void updateAnimation() {
        Drawable drawable = getDrawable();
        Animatable animatable = drawable instanceof Animatable ? ((Animatable) drawable) : null;

        if (animatable == null) {
            return;
        }

        if (isStarted) {
            animatable.start();
        } else {
            animatable.stop();
        }
    }

    /**
     * The old animation is stopped first so that a replaced drawable does not keep animating after
     * it leaves the view. updateAnimation then reads getDrawable again, so setDrawable must make
     * the new drawable visible to getDrawable before that call.
     */
    public final void swapDrawable(Drawable drawable)
    {
        Drawable nullableData = getDrawable();
        Animatable animatable = nullableData instanceof Animatable ? ((Animatable) nullableData) : null;

        if (animatable != null) {
            animatable.stop();
        }
        setDrawable(drawable);
        updateAnimation();
    }
}
