/*
 * Derives hex colors from a base hex color, either by mixing each channel toward white or by
 * adding a fixed amount to each channel up to 255.
 */
package ui.color

import com.usercentrics.sdk.ui.color.UsercentricsShadedColor
import kotlin.math.floor
import kotlin.math.min

object ColorShader {
    @JvmField
    val white = Color(255, 255, 255)

    fun blend(color: Color, ratio: Double): String {
        // This reduces to ratio itself: 0.8 gives (1.6 − 1 + 1) / 2 = 0.8.
        val blendRatio = (ratio * 2.0 - 1.0 + 1.0) / 2.0
        val oppositeRatio = 1.0 - blendRatio
        // Example: red 100 at ratio 0.8 gives floor(80 + 51) = 131.
        val red = floor(color.red * blendRatio + white.red * oppositeRatio).toInt()
        val blue = floor(color.blue * blendRatio + white.blue * oppositeRatio).toInt()
        val green = floor(color.green * blendRatio + white.green * oppositeRatio).toInt()
        return Color(red, green, blue).toHex()
    }

    /**
     * The base hex passes through fromHex and toHex, then shades keep 80%, 16% and 2% of the base
     * color mixed with white.
     */
    fun generateShadedColor(baseHexColor: String): UsercentricsShadedColor {
        val baseColor = Color.fromHex(baseHexColor)
        return UsercentricsShadedColor(
            baseColor.toHex(),
            blend(baseColor, 0.80),
            blend(baseColor, 0.16),
            blend(baseColor, 0.02),
        )
    }

    fun lightenColor(baseHexColor: String, factor: Double): String {
        val color = Color.fromHex(baseHexColor)
        val alpha = 255 * factor

        // Example: factor 0.2 adds 51, so a channel of 220 caps at 255.
        val newRed = min(255.0, color.red + alpha).toInt()
        val newGreen = min(255.0, color.green + alpha).toInt()
        val newBlue = min(255.0, color.blue + alpha).toInt()

        return Color(newRed, newGreen, newBlue).toHex()
    }
}
