/*
 * Categorises errors; TRACKING is the only category defined here.
 */
package category

enum class ErrorCategory { TRACKING }
