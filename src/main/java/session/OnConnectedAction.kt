/*
 * Notifies the connection's callback, and skips it if the callback was collected before this runs.
 */
package session

internal class OnConnectedAction(
    private val connection: IgniteSessionConnection
) : () -> Unit {
    override fun invoke() {
        connection.callbackRef.get()?.onConnected()
    }
}
