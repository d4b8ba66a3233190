/*
 * Shared do-nothing action, used as the default onSuccess of AuthResultHandler.
 */
package session

object NoOpAction: () -> Unit {
    override fun invoke() { /* no-op */ }
}
