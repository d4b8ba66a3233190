/*
 * Lazily creates one shared FirebaseAnalytics instance using double-checked locking. It also adds
 * builder helpers that fill EventParams or ConsentParams through a lambda before passing the
 * result to that instance.
 */
package app.analytics

import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.app

@Volatile
public var ANALYTICS: FirebaseAnalytics? = null

public val LOCK: Any = Any()

public fun Firebase.getAnalytics(): FirebaseAnalytics {
    if (ANALYTICS == null) {
        synchronized(LOCK) {
            // Checked again under the lock, so two threads that both saw null still create only
            // one instance.
            if (ANALYTICS == null) {
                ANALYTICS =
                    FirebaseAnalytics.getInstance(Firebase.app.applicationContext)
            }
        }
    }
    return ANALYTICS!!
}

public fun FirebaseAnalytics.logEvent(name: String, block: EventParams.() -> Unit) {
    val params = EventParams()
    block.invoke(params)
    logEvent(name, params.bundle)
}

public fun FirebaseAnalytics.setConsent(block: ConsentParams.() -> Unit) {
    val params = ConsentParams()
    block.invoke(params)
    setConsent(params.asMap())
}
