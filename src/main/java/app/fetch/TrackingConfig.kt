package app.fetch

import ignite.AuthCallback
import session.IgniteSessionConnection.AuthResultHandler

/** An authorisation's reply handler; the session connection sets who hears the result. */
internal abstract class TrackingConfig : AuthCallback.Stub() {
    abstract fun setCallback(callback: AuthResultHandler?)
}
