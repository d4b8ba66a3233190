/*
 * Title font, size in sp, alignment and packed color int, each optional and null by default.
 */
package app.state

import android.graphics.Typeface
import androidx.annotation.ColorInt

internal data class TitleSettings(
    val font: Typeface? = null,
    val textSizeInSp: Float? = null,
    val alignment: TitleAlignment? = null,
    @ColorInt
    val textColor: Int? = null
)
