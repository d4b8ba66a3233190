/*
 * Runs suspend tasks on the Default dispatcher once, after a delay, or repeatedly, and passes
 * thrown exceptions to onError. The delayed and repeating calls return their Job so callers can
 * cancel them, and cancelling ends them quietly.
 */
package app.util2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

object TaskScheduler {
	
	/**
	 * SupervisorJob keeps one failed task from cancelling the others in this scope.
	 */
	private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
	
	fun executeTask(runnable: suspend () -> Unit, onError: (Exception) -> Unit = {}) {
		scope.launch {
			try {
				runnable.invoke()
			} catch (e: Exception) {
				onError.invoke(e)
			}
		}
	}
	
	fun scheduleRoutineTask(runnable: suspend () -> Unit, delayMillis: Long, onError: (Exception) -> Unit = {}) =
		CoroutineScope(Dispatchers.Default).launch {
			try {
				while (isActive) {
					runnable.invoke()
					// The delay follows each run, so the first run starts at once.
					delay(delayMillis)
				}
			} catch (_: CancellationException) {} catch (e: Exception) {
				onError.invoke(e)
			}
		}
	
	fun scheduleTask(runnable: suspend () -> Unit, delayMillis: Long, onError: (Exception) -> Unit = {}) =
		scope.launch {
			try {
				delay(delayMillis)
				runnable.invoke()
			} catch (_: CancellationException) {} catch (e: Exception) {
				onError.invoke(e)
			}
		}
}
