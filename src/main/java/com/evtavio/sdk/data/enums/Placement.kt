/*
 * Kinds of ad placement: rewarded, skippable or background.
 */
package com.evtavio.sdk.data.enums

enum class Placement {
    REWARDED,
    SKIPPABLE,
    BACKGROUND
}
