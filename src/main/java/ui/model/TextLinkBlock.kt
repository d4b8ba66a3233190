package ui.model

import ui.links.LinkItem

/**
 * Represents a block of text that can have an optional title, description, and link.
 *
 */
class TextLinkBlock(
    val title: String? = null,
    val description: String? = null,
    val link: LinkItem? = null,
    val tags: List<String> = emptyList()
) : PresentationModel()
