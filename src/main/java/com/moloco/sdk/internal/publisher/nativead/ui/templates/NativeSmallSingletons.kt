/*
 * Builds a composable preview of a small native ad, drawn by IgniteConnectionCallback.render at
 * 320 by 100 dp. The ad has no video and no theme argument.
 */
package com.moloco.sdk.internal.publisher.nativead.ui.templates

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object NativeSmallSingletons {
    val content: @Composable () -> Unit = @Composable {
        // Every asset carries an empty handler. The rating is 4.0 on a scale of 5.
        val sample = NativeAd(
            title = NativeAd.Text("Sample Tile Quest", {}),
            sponsored = NativeAd.Text("Example Games", {}),
            icon = NativeAd.AssetImage(
                value =
                    "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcTJGMIttEjf8B1rP9xaWUviUNJBuGjpTCc-7GpRW5Ue&s",
                {}
            ),
            rating = NativeAd.Rating(value = 4.0f, scale = 5, {}),
            callToAction = NativeAd.Button("Download Now", {}),
            onClickListener = {},
            onCloseListener = {}
        )
        IgniteConnectionCallback.render(
            modifier = Modifier.size(width = 320.dp, height = 100.dp),
            ad = sample
        )
    }
}
