/*
 * Creates the lifecycle task that runs the given callback on setup and then every 180,000 ms,
 * which is three minutes.
 */
package app.sessiontimer

public class TimerProvider {

    public companion object

    public fun provide(
        lifecycleListenerCallback: () -> Unit,
    ): LifecycleTask {
        return PeriodicCallbackTimer(
            periodMillis = 180_000,
            lifecycleListenerCallback = lifecycleListenerCallback,
        )
    }

}
