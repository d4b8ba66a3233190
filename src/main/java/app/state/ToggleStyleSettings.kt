/*
 * Toggle colors for active, inactive and disabled states, split between background and thumb. Each
 * is an optional packed color int, null by default.
 */
package app.state

import androidx.annotation.ColorInt

internal data class ToggleStyleSettings(
    @ColorInt
    val activeBackgroundColor: Int? = null,
    @ColorInt
    val inactiveBackgroundColor: Int? = null,
    @ColorInt
    val disabledBackgroundColor: Int? = null,
    @ColorInt
    val activeThumbColor: Int? = null,
    @ColorInt
    val inactiveThumbColor: Int? = null,
    @ColorInt
    val disabledThumbColor: Int? = null
)
