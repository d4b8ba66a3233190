/*
 * Maps each property type to the lowercase string code held in type.
 */
package com.welsavel.ignite.cl.aidl.client.models

/**
 * Property type
 */
enum class PropertyType(val type: String) {
    DTID("onedtid"),
    UNKNOWN("unknown"),
}
