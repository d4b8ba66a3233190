/*
 * Tracking settings, with tracking and the filter flag both enabled by default.
 */
package R

data class TrackingConfigs (var enabled: Boolean = true , var trFilterEnable: Boolean = true)
