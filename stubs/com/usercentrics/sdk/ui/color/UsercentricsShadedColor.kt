// Stand-in for the consent SDK (outside code no registry serves): a colour and its three lighter
// shades, as hex strings.
package com.usercentrics.sdk.ui.color

data class UsercentricsShadedColor(val color100: String, val color80: String, val color16: String, val color2: String)
