package nativesupport;

import android.app.Activity;

import admon.mediation.ActivityHolder;

/**
 * Records the host activity's class with the mediation; ActivityHolder keeps the instance.
 */
public class ActivityInitializer {
    public static void init(Activity activity) {
        ActivityHolder.Companion.setActivityClass(activity.getClass());
    }
}
