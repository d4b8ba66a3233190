/*
 * Makes jsonutil.JsonFormat reachable under this package's name too.
 */
package serialization

typealias JsonFormat = jsonutil.JsonFormat
