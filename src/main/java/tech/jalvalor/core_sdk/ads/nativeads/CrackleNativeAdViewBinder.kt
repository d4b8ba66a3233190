package tech.jalvalor.core_sdk.ads.nativeads

import androidx.annotation.Keep

/** The app's native ad layout and the ids of its views, which an SSP fills. */
@Keep
class CrackleNativeAdViewBinder(
    val layoutId: Int,
    val headlineId: Int,
    val bodyId: Int,
    val callToActionId: Int,
    val iconId: Int,
)
