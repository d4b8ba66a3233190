/*
 * Shows an interstitial from caller-supplied adm instead of a bid. load hands adm to DirectLoadJob
 * in an IO coroutine, and show launches ShowInterstitial once vastData holds media files. vastData
 * is not assigned in this class, so show only succeeds after something else has set it. Unlike the
 * bid-based ads, there is no ready flag or expiry check.
 */
package tech.jalvalor.cracklertbsdk.ads

import adlisteners.DirectLoadJob
import adlisteners.DirectShowListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.annotation.Keep

import vastplayer.ErrorTracker

import java.lang.ref.WeakReference

import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialDirectAdListener
import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial
import tech.jalvalor.cracklertbsdk.vast.VastData

class CrackleRtbInterstitialDirect @Keep constructor() {

    internal var vastData: VastData? = null
    internal var listener: CrackleRtbInterstitialDirectAdListener? = null
    internal var activityRef: WeakReference<Activity>? = null
    private val handler = Handler(Looper.getMainLooper())

    @Keep
    fun load(adm: String) {
        try {
            // load returns at once. Exceptions thrown inside the launched job do not reach this
            // catch, which only covers starting the coroutine.
            CoroutineScope(Dispatchers.IO).launch {
                DirectLoadJob(this@CrackleRtbInterstitialDirect, adm)
            }
        } catch (_: Throwable) {
            listener?.onAdLoadFailed(AdError(900, "Undefined Error"))
        }
    }

    @Keep
    fun setListener(listener: CrackleRtbInterstitialDirectAdListener) {
        try {
            this.listener = listener
        } catch (_: Throwable) {
        }
    }

    @Keep
    fun show(activity: Activity) {
        try {
            // Showable when media files exist and their list is absent or non-empty
            if (vastData?.mediaFiles != null && vastData?.mediaFiles?.files?.isNotEmpty() != false) {
                activityRef = WeakReference(activity)
                handler.post {
                    startShowActivity(activity, this)
                }
            } else {
                // A missing media list is reported through onAdLoadFailed with code 401, and
                // errorUrls, if present, are passed to ErrorTracker with the same 401.
                listener?.onAdLoadFailed(AdError(401, "No media file"))
                vastData?.errorUrls?.let { ErrorTracker.track(it, 401) }
            }
        } catch (_: Throwable) {
            listener?.onAdFailedToDisplay()
        }
    }

    private companion object {
        fun startShowActivity(
            activity: Activity, ad: CrackleRtbInterstitialDirect
        ) {
            val intent = Intent(activity, ShowInterstitial::class.java)
            intent.putExtra("vast_data", ad.vastData)
            intent.putExtra("ORIENTATION", activity.baseContext.resources.configuration.orientation)
            // This replaces the shared ShowInterstitial listener, including one set by an earlier
            // show of the bid-based interstitial.
            ShowInterstitial.adListener = DirectShowListener(ad)
            activity.startActivity(intent)
        }
    }
}
