package app.fetch

import android.util.Log

/** What a command does with an error that it leaves to no one else. */
enum class TaskResult : () -> Unit {
    CANCEL_FAILED {
        override fun invoke() {
            Log.e("[Ignite Svc Cxn API]", "Task cancellation failed")
        }
    }
}
