package com.evtavio.sdk.data.models

import android.view.View
import android.widget.TextView

/**
 * Used to pass the custom views from the app
 * using the SDK to properly control the ad
 */
data class UnmutePromptConfiguration(
    val unmutePrompt: View,
    val promptText: TextView,
    val raiseVolumeButton: View,
    val stopAdButton: View
)
