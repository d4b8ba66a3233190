/*
 * Each function forwards to the JsonFieldParser method of the same name, passing the receiver
 * first. Behaviour on missing or mistyped fields is therefore whatever that parser does.
 */
package util.json

import org.json.JSONObject
import remote.IgniteConnection.JsonFieldParser
import kotlin.reflect.KClass

// The reading helpers of IgniteConnection.JsonFieldParser, as extensions.

fun JSONObject.optStringOrNull(name: String) = JsonFieldParser.optStringOrNull(this, name)
fun JSONObject.optIntOrNull(name: String) = JsonFieldParser.optIntOrNull(this, name)
fun JSONObject.optDoubleOrNull(name: String) = JsonFieldParser.optDoubleOrNull(this, name)
fun JSONObject.optBooleanOrNull(name: String) = JsonFieldParser.optBooleanOrNull(this, name)
fun JSONObject.optStringList(name: String) = JsonFieldParser.optStringList(this, name)
fun JSONObject.optIntList(name: String) = JsonFieldParser.optIntList(this, name)
/**
 * Two spellings of one call: the JSON string as receiver or as the first argument.
 */
fun String.parseJson(kClass: KClass<*>) = JsonFieldParser.fromJson(this, kClass)
fun parseJsonObject(json: String, kClass: KClass<*>) = JsonFieldParser.fromJson(json, kClass)
/**
 * Not a reader: it forwards an action to JsonFieldParser.dispatch.
 */
fun dispatchCallback(action: () -> Unit) = JsonFieldParser.dispatch(action)
