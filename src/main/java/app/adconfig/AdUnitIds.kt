/*
 * Holds one ad unit id list per ad format; each list starts empty and is replaced as a whole.
 */
package app.adconfig

import java.util.ArrayList

class AdUnitIds {
    var bannerAdUnit: List<String> = ArrayList()
    var interstitialAdUnit: List<String> = ArrayList()
    var rvBackfillAdUnit: List<String> = ArrayList()
    var videoAdUnit: List<String> = ArrayList()
    var appOpenAdUnit: List<String> = ArrayList()
}
