package vitals

import android.app.Activity
import android.content.Context
import app.experiments.ExperimentsRouter
import app.runtime.RuntimesRouter
import app.tracking.TrackChannelHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import R.VitalsConfig

/**
 * Routes "Vitals.<module>.<action>" calls to the module's router (track, experiment, runtime).
 * Each router is built on its first use, since building one opens its storage and downloads.
 */
class VitalsBridge(config: VitalsConfig) {
    val trackRouter: TrackChannelHandler by lazy { TrackChannelHandler(config.tracking?.trFilterEnable ?: false) }
    val experimentsRouter: ExperimentsRouter by lazy { ExperimentsRouter() }
    val runtimesRouter: RuntimesRouter by lazy { RuntimesRouter() }

    fun handleRoute(context: Context, activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        val parts = call.method.split(".")
        when (parts.getOrNull(1)) {
            "track" -> trackRouter.handleRoute(context, activity, call, result)
            "experiment" -> experimentsRouter.handleRoute(context, activity, call, result)
            "runtime" -> runtimesRouter.handleRoute(context, activity, call, result)
            else -> result.notImplemented()
        }
    }
}
