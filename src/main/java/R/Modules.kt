/*
 * Builds the tracking, experiments and runtime modules once from the flags that init derives, and
 * keeps them as read-only fields.
 */
package R

import app.experiments.ExperimentsModule
import app.runtime.RuntimeProxy
import app.tracking.TrackModule

class Modules(isTrackingEnable: Boolean, isExperimentsEnable: Boolean, isRunTimeEnable:Boolean, runtimeConfig: Map<String,Any>) {
    val track: TrackModule = TrackModule(isTrackingEnable)
    val experiments: ExperimentsModule = ExperimentsModule(isExperimentsEnable)
    val runtimes: RuntimeProxy = RuntimeProxy(isRunTimeEnable,runtimeConfig)
}
