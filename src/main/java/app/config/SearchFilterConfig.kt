/*
 * Holds search filter settings read from a JSON object: parseJson assigns each field only when its
 * key is present, so missing keys keep earlier values. Each list field has a paired _dt field read
 * from the matching "_dt" key.
 */
package app.config

import jsonutil.JsonUtils
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class SearchFilterConfig {
	var order: String? = null
	/**
	 * -1 is both the starting value and the fallback when a present buildNum cannot be read as an
	 * int.
	 */
	var buildNum: Int = -1
	var bd: MutableList<String>? = null
	var bdDt: MutableList<String>? = null
	var d: MutableList<String>? = null
	var dDt: MutableList<String>? = null
	var pc: MutableList<String>? = null
	var pcDt: MutableList<String>? = null
	var ec: MutableList<String>? = null
	var ecDt: MutableList<String>? = null

	fun parseJson(config: JsonObject) {
		if ("order" in config) {
			// If getContentOrNull yields null, order becomes null even when it held a value
			// before.
			order = config["order"]?.let(JsonUtils::getJsonPrimitive)?.let(
				JsonUtils::getContentOrNull)
		}
		if ("buildNum" in config) {
			buildNum = config["buildNum"]?.let(JsonUtils::getJsonPrimitive)?.let(
				JsonUtils::getIntOrNull) ?: -1
		}

		if ("bd" in config) {
			// Example: ["a","b"] gives a new list of a and b, but an element with null content
			// throws, leaving bd unchanged.
			bd = config["bd"]?.let(JsonUtils::getJsonArray)?.toMutableStringList()
		}
		if ("bd_dt" in config) {
			bdDt =
				config["bd_dt"]?.let(JsonUtils::getJsonArray)?.toMutableStringList()
		}

		if ("d" in config) {
			d = config["d"]?.let(JsonUtils::getJsonArray)?.toMutableStringList()
		}
		if ("d_dt" in config) {
			dDt =
				config["d_dt"]?.let(JsonUtils::getJsonArray)?.toMutableStringList()
		}

		if ("pc" in config) {
			pc = config["pc"]?.let(JsonUtils::getJsonArray)?.toMutableStringList()
		}
		if ("pc_dt" in config) {
			pcDt =
				config["pc_dt"]?.let(JsonUtils::getJsonArray)?.toMutableStringList()
		}

		if ("ec" in config) {
			ec = config["ec"]?.let(JsonUtils::getJsonArray)?.toMutableStringList()
		}
		if ("ec_dt" in config) {
			ecDt =
				config["ec_dt"]?.let(JsonUtils::getJsonArray)?.toMutableStringList()
		}
	}

	// Reads every element as string content; a missing value fails the whole list.
	private fun Iterable<JsonElement>.toMutableStringList(): MutableList<String> =
		map { element ->
			JsonUtils.getContentOrNull(JsonUtils.getJsonPrimitive(element))
				?: throw IllegalArgumentException(
					"Null value found for type: " + String::class.simpleName)
		}.toMutableList()
}
