package command

/** How a command of a step chain ended, and who hears it. */
object Command {
    enum class CommandState { FINISH, PERFORM_NEXT, ERROR }

    interface CommandCompleteListener {
        fun onCommandComplete(state: CommandState)
    }
}
