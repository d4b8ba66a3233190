/*
 * Exposes this SDK's layout and view ids through plain Kotlin objects.
 */
package resources

import tech.jalvalor.cracklertbsdk.R

object ResourceLayouts {
    val showInterstitial = R.layout.activity_show_interstitial
}

object ResourceIds {
    val webView = R.id.webView
}
