/*
 * Runtimes settings: enabled by default, and both runtime flags start false.
 */
package R

data class RuntimesConfigs(var enabled : Boolean = true, var runtimeConfigs : Map<String, Any> = mutableMapOf("shouldEnableClientLevelRuntimes" to false, "attemptSync" to false))
