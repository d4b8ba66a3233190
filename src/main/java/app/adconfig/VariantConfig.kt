/*
 * Holds an integer variant and a user-type string for each ad format, defaulting to 0 and "d", and
 * toString lists all eight values.
 */
package app.adconfig

class VariantConfig {
    var bannerVariant: Int = 0
    var interstitialVariant: Int = 0
    var videoVariant: Int = 0
    var appOpenVariant: Int = 0
    var bannerUserType: String = "d"
    var interstitialUserType: String = "d"
    var videoUserType: String = "d"
    var appOpenUserType: String = "d"

    /**
     * Prints the banner, interstitial, video and app-open pairs in that order.
     */
    override fun toString(): String {
        return "bannerVariant: ${bannerVariant}, bannerUserType: ${bannerUserType}, interstitialVariant: ${interstitialVariant}, interstitialUserType: ${interstitialUserType}, videoVariant: ${videoVariant}, videoUserType: ${videoUserType}, appOpenVariant: ${appOpenVariant}, appOpenUserType: ${appOpenUserType}"
    }
}
