/*
 * Pairs a link's display text with the Action run for it.
 */
package ui.links

import app.function.Action

class LinkItem(val label: String, val callback: Action)
