package tech.jalvalor.core_sdk.ads.nativeads

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import androidx.annotation.Keep

/**
 *
 * Crackle Native ad using for render native
 *
 * @param ad use calling back mediation ad
 * @param name use ssp name
 * @param headline use force native headline
 * @param body use force body
 * @param callToAction use force call to action
 * @param starRating use force star ration
 * @param store use force Store name
 * @param advertiser use force advertiser
 * @param iconUri use force icon uri
 * @param iconDrawable use force icon drawable
 * @param mainImageUri use main image uri
 * @param mainImageDrawable use main image drawable
 * @param optionsView use optionsView
 * */
@Keep
data class CrackleNativeAd(
    val ad: Any,
    val name: String,
    val adLoader: Any? = null,
    val headline: String? = null,
    val body: String? = null,
    val callToAction: String? = null,
    val starRating: Double? = null,
    val store: String? = null,
    val advertiser: String? = null,
    val iconUri: Uri? = null,
    val iconDrawable: Drawable? = null,
    val mainImageUri: Uri? = null,
    val mainImageDrawable: Drawable? = null,
    val media: View? = null,
    val optionsView: View? = null,
    val isVideoContent: Boolean? = null
)
