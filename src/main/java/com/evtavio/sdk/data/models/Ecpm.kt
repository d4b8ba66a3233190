/*
 * Gson maps the JSON keys "value" and "currency" onto these two fields.
 */
package com.evtavio.sdk.data.models

import com.google.gson.annotations.SerializedName

data class Ecpm (
	@SerializedName("value") val value: Int,
	@SerializedName("currency") val currency: String
)
