/*
 * A shared function object that does nothing, for callers needing some action.
 */
package app.fetch

object NoOpAction : () -> Unit { override fun invoke() = Unit }
