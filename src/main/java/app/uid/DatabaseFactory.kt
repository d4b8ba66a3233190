package app.uid

import admon.mediation.ActivityHolder
import admon.mediation.AnalyticsDatabase
import android.content.Context
import z6.b_2
import z6.e_2

internal object DatabaseFactory {

    fun createDriver(): F.d_2? {
        // Returns null when no activity is held. createSettings does the same.
        val activity = ActivityHolder.getInstance().activity ?: return null
        return G.d_2(
            AnalyticsDatabase.Schema,
            activity,
            "admonData.db"
        )
    }

    fun createSettings(): b_2? {
        val activity = ActivityHolder.getInstance().activity ?: return null
        return e_2(
            activity.getSharedPreferences(
                "admon",
                Context.MODE_PRIVATE
            )
        )
    }

    fun truncateDatabaseNative() {
        ActivityHolder.getInstance().activity?.run {
            // Removes the same file createDriver opens. Does nothing without an activity.
            deleteDatabase("admonData.db")
        } ?: return
    }
}
