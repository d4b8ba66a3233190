/*
 * Pairs a BannerSize with the ViewGroup given as the banner's container.
 */
package com.evtavio.sdk.data.models

import android.view.ViewGroup
import com.evtavio.sdk.data.enums.BannerSize

data class BannerConfiguration(
    val bannerSize: BannerSize,
    val bannerContainer: ViewGroup
)
