package app.uid

import admon.mediation.ActivityHolder
import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.util2.Logger2

/**
 * Knows the activity in front (registered on the application at start), so that a full-screen ad
 * shown over the game can be closed: forceCloseAd finishes the front activity unless it is the
 * game's own.
 */
object UidAdControl : Application.ActivityLifecycleCallbacks {
    private var frontActivity: Activity? = null

    fun forceCloseAd() {
        val front = frontActivity
        if (front == null || front === ActivityHolder.instance.activity) {
            Logger2.d("Feature:", "ForceClose: no ad in front to close")
            return
        }
        Logger2.d("Feature:", "ForceClose: closing ${front.javaClass.name}")
        front.finish()
    }

    override fun onActivityResumed(activity: Activity) {
        frontActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (frontActivity === activity) frontActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
