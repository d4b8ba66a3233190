/*
 * Closed set of link kinds: none, default, a URL, or More with an optional starting section.
 */
package app.consent.data

internal sealed class SectionLink {
    object NoneLink : SectionLink()
    object DefaultLink: SectionLink()
    data class Url(
        val url: String
    ) : SectionLink()

    data class More(
        val initialSection: String? = null
    ) : SectionLink()
}
