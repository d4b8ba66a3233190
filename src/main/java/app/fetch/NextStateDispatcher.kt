package app.fetch

import command.Command.CommandState

/** Reports the PERFORM_NEXT state. */
class NextStateDispatcher(val session: InstallSession) : () -> Unit {
    /**
     * Only the complete listener is told; the response callback gets nothing.
     */
    override fun invoke() {
        session.completeListener.onComplete(CommandState.PERFORM_NEXT)
    }
}
