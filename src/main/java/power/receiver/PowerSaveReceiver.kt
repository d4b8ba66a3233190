/*
 * Reports power-save mode changes to a callback. The receiver is registered for the power-save
 * broadcast on a background worker. Each matching broadcast reads the current mode from the
 * PowerManager that the provider returns.
 */
package power.receiver

import trace.TraceSection
import worker.BackgroundWorker
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager

class PowerSaveReceiver(
    private val powerManagerProvider: () -> PowerManager?,
    private val callback: (Boolean) -> Unit
) : BroadcastReceiver() {

    /**
     * Any exception is caught and discarded. When the provider returns no PowerManager, the
     * callback is not called.
     */
    override fun onReceive(context: Context, intent: Intent) = runCatching {
            if (intent.action == PowerManager.ACTION_POWER_SAVE_MODE_CHANGED) {
                powerManagerProvider.invoke()?.run { callback.invoke(isPowerSaveMode) }
            }
        }.getOrDefault(Unit)

    fun register(context: Context, backgroundWorker: BackgroundWorker) {
        // Registration runs later on the worker, so it has not necessarily happened when register
        // returns.
        backgroundWorker.submit { registerReceiverSafely(this@PowerSaveReceiver, context) }
    }

    fun unregister(ctx: Context) {
        ctx.unregisterReceiver(this)
    }

    companion object {
        // Registers only when a PowerManager is available; failures are swallowed.
        private fun registerReceiverSafely(receiver: PowerSaveReceiver, context: Context) {
            try {
                TraceSection.start("power-service-registration")
                runCatching {
                    if (receiver.powerManagerProvider() == null) return@runCatching
                    context.registerReceiver(receiver, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
                }
            } finally {
                // Ending in finally closes the trace section even if registration throws.
                TraceSection.end()
            }
        }
    }
}
