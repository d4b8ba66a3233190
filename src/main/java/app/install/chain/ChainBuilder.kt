package app.install.chain

import command.Command.CommandCompleteListener
import command.Command.CommandState
import ignite.ClientConfig
import logging.DebugLogger

/** A part of a request chain; it tells the listener how it ended. */
interface ChainStep {
    fun run(listener: CommandCompleteListener)
}

/**
 * Runs its steps in order: a step that ends with PERFORM_NEXT hands on to the next one, FINISH
 * or ERROR ends the chain.
 */
open class ChainBuilder : ChainStep {
    private val steps = ArrayList<ChainStep>()

    open fun then(step: ChainStep): ChainBuilder {
        steps.add(step)
        return this
    }

    fun execute() = run(object : CommandCompleteListener {
        override fun onCommandComplete(state: CommandState) {}
    })

    override fun run(listener: CommandCompleteListener) = runFrom(0, listener)

    private fun runFrom(index: Int, listener: CommandCompleteListener) {
        if (index == steps.size) {
            listener.onCommandComplete(CommandState.FINISH)
            return
        }
        steps[index].run(object : CommandCompleteListener {
            override fun onCommandComplete(state: CommandState) {
                if (state == CommandState.PERFORM_NEXT) runFrom(index + 1, listener) else listener.onCommandComplete(state)
            }
        })
    }
}

/** The chain of one request to the service, for the client that it belongs to. */
class InstallChain(val config: ClientConfig?, val logger: DebugLogger?) : ChainBuilder()
