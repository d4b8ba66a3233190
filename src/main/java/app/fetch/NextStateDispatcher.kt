/*
 * When invoked, reports PERFORM_NEXT to the InstallResponseHandler session's completion listener
 * and sends no callback.
 */
package app.fetch

import command.Command.CommandState

/** Reports the PERFORM_NEXT state. */
class NextStateDispatcher(val session: InstallResponseHandler) : () -> Unit {
    override fun invoke() {
        session.commandCompleteListener.onCommandComplete(CommandState.PERFORM_NEXT)
    }
}
