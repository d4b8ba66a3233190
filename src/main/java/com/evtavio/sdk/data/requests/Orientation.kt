/*
 * The screen orientation a Device reports, either portrait or landscape.
 */
package com.evtavio.sdk.data.requests

enum class Orientation {
    PORTRAIT,
    LANDSCAPE
}
