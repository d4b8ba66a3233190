/*
 * Callback shapes: nullable text, or a name with a map.
 */
package app.function

typealias Block = (String?) -> Unit


typealias ResponseCallback = (String, Map<String, Any>) -> Unit
