/*
 * Calls a callback once immediately on setup, then every periodMillis on a daemon Timer thread
 * until tearDown cancels it. tearDown cancels only the timer from the most recent setup.
 */
package app.sessiontimer

import java.util.Timer
import java.util.TimerTask

public class PeriodicCallbackTimer(
    private val periodMillis: Long,
    private val lifecycleListenerCallback: () -> Unit,
) : LifecycleTask {

    private var timer: Timer? = null

    public override fun setup() {
        lifecycleListenerCallback.invoke()
        timer = Timer(true).apply {
            val task = object : TimerTask() {
                override fun run() {
                    lifecycleListenerCallback.invoke()
                }
            }
            // The first scheduled run comes one period after the immediate call, giving runs at 0,
            // P, 2P and so on, on the timer thread.
            scheduleAtFixedRate(task, periodMillis, periodMillis)
        }
    }

    public override fun tearDown() {
        timer?.cancel()
        timer = null
    }

}
