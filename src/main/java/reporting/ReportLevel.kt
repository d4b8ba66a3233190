/*
 * Report severity, with ERROR as its only level.
 */
package reporting

enum class ReportLevel { ERROR }
