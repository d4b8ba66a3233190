/*
 * Currency enum whose only entry is USD.
 */
package com.evtavio.sdk.data.enums

enum class Currency {
    USD
}
