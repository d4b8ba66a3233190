/*
 * Builds UI elements from a context and an optional ad configuration. It tells listeners when a
 * banner is displayed, passing a flag, the ad and several views, most of which may be null.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.InternalAudioAd

internal interface IUiManager {
    var onBannerDisplayed: MutableList<(Boolean, View?, InternalAudioAd, View?, TextView?, ProgressBar?, Button?, ImageView?, View?, View?) -> Unit>
    fun initializeUiElements(context: Context, configuration: AdConfiguration?)
}
