/*
 * Computes where and how large the Oblatec audio icon should be, then applies it to an ad unit.
 * setLogoPosition runs computePosition, which writes the anchor, the two offsets and the icon size
 * into four fields, and then reads those fields back into the unit. The fields are scratch state
 * shared by the two methods, so computePosition must run just before they are read. Every branch
 * of the switch assigns the anchor and both offsets, so no value carries over from an earlier
 * call. Phone layouts also depend on the screen aspect ratio and, from Android Q on, on the
 * display cutout's safe insets.
 */
package ads.oblatec

import admon.mediation.ActivityHolder
import android.app.Activity
import app.util2.DeviceInfo
import app.util2.Logger2
import android.content.res.Resources
import android.os.Build
import android.view.DisplayCutout
import io.oblatec.sdk.AdPosition.IconPosition
import io.oblatec.sdk.AdUnit

/**
 * Turns a placement pair into the icon anchor, the two offsets and the size applied to an Oblatec ad
 * unit.
 */
class LogoPositioner {
    // Ad Icon POSITION:
    private var iconPosition: IconPosition? = null

    // left offset from position:
    private var horizontalOffset = 0

    // top offset from position:
    private var verticalOffset = 0

    // Ad Icon SIZE:
    private var iconSize = 0

    /**
     * The first argument selects the layout case, and the second picks a variant inside cases 17
     * and 11/15. Results are left in the fields rather than returned.
     */
    fun computePosition(logoPlacement: Int, subPlacement: Int) {
        val deviceInfo: DeviceInfo = DeviceInfo
        val isTablet = deviceInfo.isTablet

        // aspect ratio, used to adjust the offset on phone screens:
        val scrHeight = deviceInfo.screenHeight
        val scrWidth = deviceInfo.screenWidth
        // Height divided by width, so the value follows the current orientation; for example, 2400
        // by 1080 gives about 2.22.
        val aspectRatio = scrHeight.toDouble() / scrWidth

        when (logoPlacement) {
            17 -> {
                if (subPlacement == 1) {
                    // center left:
                    iconPosition = IconPosition.CenterLeft
                    if (isTablet) {
                        horizontalOffset = 5
                        verticalOffset = 210
                    } else {
                        horizontalOffset = 2
                        verticalOffset = 140

                        // change offset based on aspect ratio:
                        if (aspectRatio <= 16.0 / 9) {
                            // A 1920 by 1080 screen gives exactly 16/9, so the offset becomes 110.
                            // Any ratio at or below 16/9, including landscape values under 1,
                            // takes this branch.
                            verticalOffset -= 30
                        } else if (aspectRatio <= 17.0 / 9) {
                            // Ratios above 16/9 up to 17/9 (about 1.89), such as 2040 by 1080,
                            // give 125. Taller screens keep 140.
                            verticalOffset -= 15
                        }
                    }
                } else {
                    // top right:
                    iconPosition = IconPosition.TopRight
                    if (isTablet) {
                        horizontalOffset = 5
                        verticalOffset = 5
                    } else {
                        horizontalOffset = 0
                        verticalOffset = 0
                    }
                }
            }
            22 -> {
                // top right:
                iconPosition = IconPosition.TopRight
                horizontalOffset = 0
                if (deviceInfo.isTablet) {
                    verticalOffset = 135
                } else {
                    // for phone screens:
                    // place the ad 66 dp below the top cutout
                    val adPaddingTop = 66
                    // Stays 0 below API level Q, when there is no cutout, or when the lookup
                    // throws, so the floor below then decides the offset.
                    var cutoutTopDp = 0
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val activity: Activity =
                                ActivityHolder.Companion.instance.activity!!
                            val dc: DisplayCutout? =
                                activity.getWindowManager().getDefaultDisplay().getCutout()
                            // Density is read from the system resources, not from the activity's
                            // own resources.
                            val dm = Resources.getSystem().displayMetrics
                            val scale = dm.density
                            if (dc != null) {
                                // Converts the pixel inset to whole dp; for example, 96 px at
                                // density 2.75 is 34.9, which rounds to 35.
                                cutoutTopDp = Math.round(dc.getSafeInsetTop() / scale)
                            }
                        }
                    } catch (e: Exception) {
                        Logger2.e(
                            "Audio:",
                            "Oblatec: exception while updating Oblatec logo ad position",
                            e
                        )
                    }
                    // Floor for the result: with no cutout, 0 + 66 = 66 is raised to 85, while a
                    // 35 dp cutout gives 101, which is used as is.
                    val minSafeTopPaddingDp = 85
                    verticalOffset = Math.max(
                        minSafeTopPaddingDp.toDouble(),
                        (cutoutTopDp + adPaddingTop).toDouble()
                    ).toInt()
                }
            }
            11, 15 -> {
                horizontalOffset = 0
                if (subPlacement == 2) {
                    iconPosition = IconPosition.CenterLeft
                    verticalOffset = (if (isTablet) -60 else -20)
                } else if (subPlacement == 10) {
                    iconPosition = IconPosition.BottomRight
                    if (isTablet) {
                        verticalOffset = 10
                    } else {
                        // Uses the same cutout lookup as case 22 but with the bottom safe inset,
                        // and falls back to 0 on older APIs or errors.
                        var cutoutBottumDp = 0
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val activity: Activity =
                                    ActivityHolder.Companion.instance.activity!!
                                val dc: DisplayCutout? =
                                    activity.getWindowManager().getDefaultDisplay()
                                        .getCutout()
                                val dm = Resources.getSystem().displayMetrics
                                val scale = dm.density
                                if (dc != null) {
                                    cutoutBottumDp = Math.round(dc.getSafeInsetBottom() / scale)
                                }
                            }
                        } catch (e: Exception) {
                            Logger2.e(
                                "Audio:",
                                "Error in setting oblatec audio ads UI",
                                e
                            )
                        }
                        val minPaddingDp = 10
                        val minSafeBottumPaddingDp = 15
                        // With no bottom inset, 0 + 10 = 10 is lifted to the 15 dp floor; a 63 px
                        // inset at density 2.625 becomes 24 dp and gives 34.
                        verticalOffset = Math.max(
                            minSafeBottumPaddingDp.toDouble(),
                            (cutoutBottumDp + minPaddingDp).toDouble()
                        ).toInt()
                    }
                } else {
                    // center right:
                    iconPosition = IconPosition.CenterRight
                    // Same tablet and phone pair as the center-left variant and the 9/14 case, so
                    // all center anchors share one vertical offset per device type.
                    verticalOffset = (if (isTablet) -60 else -20)
                }
            }
            9, 14 -> {
                // center right:
                iconPosition = IconPosition.CenterRight
                horizontalOffset = 0
                verticalOffset = (if (isTablet) -60 else -20)
            }
            else -> {
                // top left:
                iconPosition = IconPosition.TopLeft
                // Any other first argument lands here, with the top-left anchor and no offsets.
                horizontalOffset = 0
                verticalOffset = 0
            }
        }

        // set icon size:
        iconSize = 70
        // Size is set after the switch, so it depends only on device type: 90 on tablets, 70
        // otherwise.
        if (isTablet) {
            iconSize = 90
        }
    }

    fun setLogoPosition(adUnit: AdUnit, logoPlacement: Int, subPlacement: Int) {
        computePosition(logoPlacement, subPlacement)
        // The non-null assertion holds because the computePosition call just before assigns the
        // anchor in every branch.
        adUnit.setIconPosition(iconPosition!!, horizontalOffset, verticalOffset)
        adUnit.setIconSize(iconSize)
    }
}
