package com.evtavio.sdk.services

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import com.evtavio.sdk.data.responses.AdCompanionBanner
import com.evtavio.sdk.managers.ClickthroughManager
import com.evtavio.sdk.managers.UiManager
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Shows an ad's companion banner in its container: HTML markup in a web view whose links go
 * through the clickthrough manager, or the image downloaded from its URL. With no banner, or when
 * the image can't be had, the fallback drawable shows instead. Nothing is shown once the ad has
 * ended while the banner loaded.
 */
internal class BannerLoaderService(
    private val context: Context,
    private val errorHandler: ErrorHandler,
    private val clickthroughManager: ClickthroughManager,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) {
    fun loadBanner(
        banner: AdCompanionBanner?,
        adUnitId: String,
        bannerView: ViewGroup?,
        fallbackDrawable: Drawable?,
        isAdCompleted: () -> Boolean,
        onResult: (BannerLoadResult) -> Unit
    ) {
        scope.launch {
            if (banner?.markup != null && bannerView != null) {
                if (isAdCompleted()) return@launch
                val webView = WebView(context)
                webView.webViewClient = UiManager.CustomWebViewClient(clickthroughManager, context, adUnitId)
                webView.loadDataWithBaseURL(null, banner.markup, "text/html", "UTF-8", null)
                show(bannerView, webView)
                onResult(BannerLoadResult.Success(null))
                return@launch
            }
            val bitmap = banner?.url?.let { downloadBitmap(it) }
            if (isAdCompleted()) return@launch
            when {
                bitmap != null -> {
                    bannerView?.let { show(it, ImageView(context).apply { setImageBitmap(bitmap) }) }
                    onResult(BannerLoadResult.Success(bitmap))
                }
                fallbackDrawable != null -> {
                    bannerView?.let { show(it, ImageView(context).apply { setImageDrawable(fallbackDrawable) }) }
                    onResult(BannerLoadResult.Fallback((fallbackDrawable as? BitmapDrawable)?.bitmap))
                }
                else -> onResult(BannerLoadResult.Failed("No banner image and no fallback for $adUnitId."))
            }
        }
    }

    private suspend fun downloadBitmap(url: String): Bitmap? = withContext(Dispatchers.IO) {
        try {
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            errorHandler.recordError(UnknownError(message = "Failed to load the companion banner: ${e.message}"))
            null
        }
    }

    private fun show(bannerView: ViewGroup, content: View) {
        bannerView.removeAllViews()
        bannerView.addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        bannerView.visibility = View.VISIBLE
    }
}
