package mediation.multibanner

/**
 * The multiple banners' tracking draw kept in the mediation data: -1 until drawn.
 */
class MultipleBannerData {
    var multipleBannerTrackingFlag = -1
    var multipleBannerTrackingFraction = 0.0
}
