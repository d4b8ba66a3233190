package ui.color

/**
 * An RGB colour, each channel 0-255.
 */
data class Color(val red: Int, val green: Int, val blue: Int) {
    fun toHex(): String = "#%02x%02x%02x".format(red, green, blue)

    companion object {
        // Takes "#rrggbb" or "rrggbb".
        fun fromHex(hex: String): Color {
            val rgb = hex.removePrefix("#").toInt(16)
            return Color((rgb shr 16) and 0xFF, (rgb shr 8) and 0xFF, rgb and 0xFF)
        }
    }
}
