/*
 * Works like AltErrorStateDispatcher but for InstallResponseHandler: it reports ERROR to the
 * listener, then dispatches an InstallErrorNotifier that reports to responseCallback.
 */
package app.fetch

import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import command.Command.CommandState
import remote.IgniteConnection

/** Reports the ERROR state and dispatches the error notification. */
class ErrorStateDispatcher(
    val session: InstallResponseHandler,
    val error: AIDLInstallationError
) : () -> Unit {
    override fun invoke() {
        session.commandCompleteListener.onCommandComplete(CommandState.ERROR)
        IgniteConnection.dispatch(InstallErrorNotifier(error, session))
    }
}
