/*
 * Holds a property's name, value and expiration; each field carries a JsonField key, and
 * expiration is keyed as refreshTime.
 */
package com.welsavel.ignite.cl.aidl.client.models

import json.JsonField

data class PropertyDetails(
    @JsonField("propertyName") val propertyName: String,
    @JsonField("propertyValue") val propertyValue: String,
    @JsonField("refreshTime") val expiration: Long
)
