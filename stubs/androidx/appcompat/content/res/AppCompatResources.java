<<<<<<< HEAD
// Stand-in for androidx.appcompat's AppCompatResources: the framework lookup.
=======
// Stand-in for appcompat's AppCompatResources, over the platform call it wraps.
>>>>>>> main
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

<<<<<<< HEAD
public class AppCompatResources {
=======
public final class AppCompatResources {
    private AppCompatResources() {
    }

>>>>>>> main
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
