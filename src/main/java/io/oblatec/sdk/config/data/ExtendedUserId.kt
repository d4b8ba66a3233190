/*
 * Pairs a partner string with an id; equality compares both values.
 */
package io.oblatec.sdk.config.data

internal data class ExtendedUserId(val partner: String, val id: String)
