/*
 * Abstracts reading the device model; an implementation may return null.
 */
package com.evtavio.sdk.utility

interface BuildInfoProvider {
    fun getModel(): String?
}
