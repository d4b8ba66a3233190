/*
 * Gives the app package short names for jsonutil's JsonFormat and JsonUtils.
 */
package app.json

typealias JsonFormat = jsonutil.JsonFormat

typealias JsonUtils = jsonutil.JsonUtils
