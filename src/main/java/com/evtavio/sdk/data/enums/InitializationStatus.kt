/*
 * Two-way outcome of SDK initialization: success or failure.
 */
package com.evtavio.sdk.data.enums

enum class InitializationStatus {
    SUCCESS,
    FAILED
}
