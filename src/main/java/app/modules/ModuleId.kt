/*
 * Lists the module ids; the experiment manager is the only one.
 */
package app.modules

enum class ModuleId { EXPERIMENT_MANAGER }
