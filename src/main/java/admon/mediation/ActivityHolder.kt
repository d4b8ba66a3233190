/*
 * Holds one process-wide Activity and Activity class in a lazily created singleton; the companion
 * setters write into it, and both fields stay null until set.
 */
package admon.mediation

import android.app.Activity

class ActivityHolder private constructor() {
    var activity: Activity? = null
    var activityClass: Class<*>? = null

    companion object {
        @get:JvmName("instanceValue")
        val instance: ActivityHolder by lazy { ActivityHolder() }

        @JvmStatic
        fun getInstance(): ActivityHolder = instance

        fun setActivity(act: Activity) {
            instance.activity = act
        }

        fun setActivityClass(actClass: Class<*>) {
            instance.activityClass = actClass
        }
    }
}
