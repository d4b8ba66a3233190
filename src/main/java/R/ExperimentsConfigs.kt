/*
 * Holds the on/off switch for experiments, which is enabled by default.
 */
package R

data class ExperimentsConfigs(var enabled : Boolean = true)
