/*
 * Groups the optional tracking, experiments and runtimes settings, each absent by default.
 */
package R

data class VitalsConfig(var tracking: TrackingConfigs? = null, var experiments: ExperimentsConfigs? = null, var runtimes: RuntimesConfigs? = null)
