/*
 * Keeps registered session states in step with currentSessionType: setting it pushes the value to
 * all states, and add pushes it to a newly added one. States with asyncInit are updated on the
 * background worker, the rest on the calling thread.
 */
package app.session

import app.logging.ErrorCategory
import app.logging.InternalLogger
import app.state.SessionState
import app.worker.BackgroundWorker
import java.util.concurrent.CopyOnWriteArrayList

class SessionStateDispatcher(
    private val worker: BackgroundWorker,
    private val logger: InternalLogger
) : SpanSink {
    private val states: MutableList<SessionState> = CopyOnWriteArrayList()
    var currentSessionType: ExecutionScope? = null
        set(value) {
            field = value
            notifyAllStates()
        }

    override fun add(state: SessionState) {
        states.add(state)
        dispatchTask(state) {
            state.currentSessionType = currentSessionType
        }
    }

    /**
     * Async tasks read currentSessionType when they run, so they apply the latest value rather
     * than the one current at submission.
     */
    fun dispatchTask(state: SessionState, task: () -> Unit) {
        if (state.asyncInit) {
            worker.submit { task.invoke() }
        } else {
            task.invoke()
        }
    }

    private fun notifyAllStates() {
        states.forEach {
            try {
                dispatchTask(it) {
                    it.currentSessionType = currentSessionType
                }
            } catch (t: Throwable) {
                logger.trackInternalError(ErrorCategory.SESSION_CHANGE_DATA_CAPTURE_FAIL, t)
            }
        }
    }
}
