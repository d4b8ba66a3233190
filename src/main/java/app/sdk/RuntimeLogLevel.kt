/*
 * Runtime log levels in declared order, from NONE to DEBUG.
 */
package app.sdk

enum class RuntimeLogLevel { NONE, ERROR, WARNING, DEBUG }
