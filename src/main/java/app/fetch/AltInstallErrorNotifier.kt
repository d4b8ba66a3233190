package app.fetch

import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError

/** Notifies the session's callback of the error, once per application when the error lists any. */
class AltInstallErrorNotifier(
    val error: AIDLInstallationError,
    val session: InstallResponseHandler2
) : () -> Unit {
    override fun invoke() {
        val applicationsList = error.applicationsList
        // An empty or null list produces exactly one onError call.
        if (applicationsList != null && applicationsList.isNotEmpty()) {
            // A null callback drops every notification silently.
            applicationsList.forEach { application ->
                session.callback?.onError(
                    InstallationError(
                        code = error.code,
                        message = error.message,
                        taskId = error.taskId,
                        partnerMetaData = error.partnerMetaData,
                        application = application
                    )
                )
            }
        } else {
            // Without an application list, the whole error is reported once.
            session.callback?.onError(error.toInstallationError())
        }
    }
}
