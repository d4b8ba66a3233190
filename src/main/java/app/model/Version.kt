/*
 * Holds a three-part numeric version; equality compares all three parts.
 */
package app.model

data class Version(
    val major: Int,
    val minor: Int,
    val patch: Int
)
