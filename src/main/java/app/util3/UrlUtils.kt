package app.util3

internal fun String.addHttpsIfNeeded(): String {
    val text = this.trim()
    return if (!text.contains("://")) "https://$text" else text
}
