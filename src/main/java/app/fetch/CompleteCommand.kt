/*
 * Ends its chain step with FINISH on any reply, ignoring its content; failures go to
 * handleErrorJson with no caller callback.
 */
package app.fetch

import command.Command.CommandCompleteListener
import command.Command.CommandState

/** A command whose reply only ends its step. */
class CompleteCommand(val commandCompleteListener: CommandCompleteListener) : BaseCommand(false) {
    override fun onResult(json: String?) {
        commandCompleteListener.onCommandComplete(CommandState.FINISH)
    }

    override fun onFailure(json: String?) {
        handleErrorJson(json, commandCompleteListener, null)
    }
}
