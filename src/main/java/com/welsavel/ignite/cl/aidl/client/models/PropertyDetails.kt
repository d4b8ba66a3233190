package com.welsavel.ignite.cl.aidl.client.models

import json.JsonField as e_2

/**
 * Only expiration is annotated with a key that differs from its field name: refreshTime.
 */
data class PropertyDetails(
    @e_2("propertyName") val propertyName: String,
    @e_2("propertyValue") val propertyValue: String,
    @e_2("refreshTime") val expiration: Long
)
