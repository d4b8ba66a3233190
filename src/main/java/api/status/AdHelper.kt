/*
 * Builds the request objects for ad and session calls, drives the countdown text and progress bar
 * during playback, maps the playback position to quartile tracking names, loads banner images and
 * keeps the previous volume and session id in app preferences. The UI methods work on the view
 * lists held in this singleton and index list[2], list[3] and progressBarList[0], so those lists
 * must be filled in before playback updates run. adProgressQuarter calls displayNoAdUI on every
 * tick, so quartile detection and the countdown share one path. That path reads
 * EvtavioInstance.adType, which createAdRequest sets.
 */
package api.status

import banner.BannerView
import ads.AdPlacement
import ads.BannerSize
import ad.player.AudioAdPlayer
import request.AdNetworkApi
import request.AdRequest
import request.AppContext
import request.AppLog
import request.ExperimentsConfig
import request.GameSpecific
import request.IgniteConnectionCallback
import request.JsonUtils
import request.RuntimesConfig
import request.SdkInfo
import request.SessionConfig
import request.TrackingConfig
import res.R
import evtavio.consent.ConsentStore
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.evtavio.sdk.init.EvtavioInstance
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object AdHelper {
    /**
     * Text views addressed by position: index 0 is toggled by AdConfig.toggleUnMutePrompt, index 2
     * holds the countdown and index 3 is shown once skipping is allowed.
     */
    var list: MutableList<TextView> = mutableListOf()
    var bannerList: MutableList<BannerView> = mutableListOf()
    var progressBarList: MutableList<ProgressBar> = mutableListOf()
    val BASE_URL = "https://l1.adserver.example/api/"
    var volumeThresholdForCurrentAd = 0.3f
    private var volumeThresholdForRewardedAd = 0.3f
    var volumeThresholdForSkippableAd = 0.1f
    var currentVolume = 0f
    var maxVolume = 0
    /**
     * Fraction of maxVolume used by setMinVolume; for example, with maxVolume 15, 0.35 * 15 = 5.25
     * truncates to 5.
     */
    var basVolumeIncrease = 0.35f
    /**
     * Durations in milliseconds are divided by 60, not 1000, for progress bars and quartiles; for
     * example, 30000 ms becomes 500 units.
     */
    var milliSecondsDivisor = 60
    var previousVolume = 0f

    // Debugging logs
    var ERROR_LOG = "ERROR_LOG"
    private val sessionIdNotAvailable = "SESSION_ID_NOT_AVAILABLE"

    /**
     * SKIPPABLE uses the 0.1 threshold, and every other placement uses the 0.3 rewarded threshold.
     */
    fun updateVolumeThreshold(placement: AdPlacement) {
        volumeThresholdForCurrentAd = when (placement) {
            AdPlacement.SKIPPABLE -> {
                volumeThresholdForSkippableAd
            }
            else -> {
                volumeThresholdForRewardedAd
            }
        }
    }

    /**
     * Sets the music stream volume to basVolumeIncrease of maxVolume
     */
    fun setMinVolume(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // maxVolume defaults to 0, so unless it has been set first the stream is set to volume 0.
        val volume = (basVolumeIncrease * maxVolume).toInt()

        // Flags 0 means no system volume UI is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }

    /**
     * Create ad request for server hit to show Ad
     */
    fun createAdRequest(
        context: Context, placement: AdPlacement,
        bannerSize: BannerSize
    ): AdRequest {
        val evtaVio = EvtavioInstance

        val session = SessionConfig(evtaVio.bundleId,
           context.resources.getString(R.string.bundle_name))

        val sdk = SdkInfo(context.resources.getString(R.string.sdk_name),
            evtaVio.sdkVersion)

        val os = IgniteConnectionCallback(context.resources.getString(R.string.sdk_name),
            evtaVio.deviceAndroidVersion)

        // The advertising id is sent only when it is non-empty; otherwise the device entry carries
        // a null AppContext.
        var appContext: AppContext? = null
        if(evtaVio.advertising_id.isNotEmpty())
            appContext = AppContext("gaid", evtaVio.advertising_id)

        val device = TrackingConfig(
            evtaVio.getDeviceID(),
            os, evtaVio.getDeviceType(),
            appContext,
            evtaVio.getLanguage(), evtaVio.getDeviceVolume(context)
        )

        // Every placement other than SKIPPABLE is labelled with the rewarded string.
        var gameName = context.resources.getString(R.string.ad_rewarded)
        if (placement == AdPlacement.SKIPPABLE)
            gameName = context.resources.getString(R.string.ad_skippable)

        // Side effect: adProgressQuarter later dereferences adType with !!, so this call must
        // happen before playback tracking.
        evtaVio.adType = placement
        evtaVio.bannerType = bannerSize

        var bannerWidth = 0
        var bannerHeight = 0

        // Any other banner size leaves the width at 0, so adSize stays null and no banner size is
        // sent.
        if(bannerSize == BannerSize.MOBILE_LEADERBOARD) {
            bannerWidth = 320
            bannerHeight = 50
        } else if(bannerSize == BannerSize.MEDIUM_RECTANGLE) {
            bannerWidth = 300
            bannerHeight = 250
        }


        var adSize: GameSpecific? = null
        if(bannerWidth > 0) {
            adSize = GameSpecific(bannerWidth, bannerHeight)
        }

        val gameSpecific = AppLog(
            isTestAds = evtaVio.isTestAds,
            gameName = gameName,
            maxLimit = AdConfig.maxDurationAD,
            banner_size = adSize
        )

        val coppa = ConsentStore.coppaValue
        var iabConsent: JsonUtils? = null

        // An empty consentValue sends no IAB consent; the value "default_evtavio_value" (any case)
        // sends a null string with the consent flag; any other value sends both.
        if(ConsentStore.consentValue.isNotEmpty()) {
            if (ConsentStore.consentValue.equals(
                    "default_evtavio_value",
                    true
                )
            )
                iabConsent = JsonUtils(null, ConsentStore.consent)
            else
                iabConsent = JsonUtils(ConsentStore.consentValue, ConsentStore.consent)
        }

        var device_Compliance: RuntimesConfig? = null
        // The compliance block carries only CCPA, only IAB, or both; when neither is present it
        // stays null.
        if (iabConsent == null && ConsentStore.ccpaValue.isNotEmpty()) {
            device_Compliance = RuntimesConfig(ConsentStore.ccpaValue, null)
        } else if (iabConsent != null && ConsentStore.ccpaValue.isEmpty()) {
            device_Compliance = RuntimesConfig(null, iabConsent)
        } else if (iabConsent != null && ConsentStore.ccpaValue.isNotEmpty()) {
            device_Compliance = RuntimesConfig(ConsentStore.ccpaValue, iabConsent)
        }

        // Getting sessionId saved
       val sessionObject = AdNetworkApi(getSessionID(context))


        return AdRequest(
            session, sdk, device, gameSpecific,
            coppa, device_Compliance, sessionObject
        )
    }

    /**
     * Return request object created for session hit
     */
    fun createSessionRequest(context: Context): ExperimentsConfig {
        val evtaVio = EvtavioInstance
        val session = SessionConfig(evtaVio.bundleId,
           context.resources.getString(R.string.bundle_name))
        val sdk = SdkInfo(context.resources.getString(R.string.sdk_name), evtaVio.sdkVersion)

        val os = IgniteConnectionCallback(context.resources.getString(R.string.sdk_name),
            evtaVio.deviceAndroidVersion)

        var appContext: AppContext? = null
        if(evtaVio.advertising_id.isNotEmpty())
            appContext = AppContext("gaid", evtaVio.advertising_id)

       var deviceVolume = 0f
       // The volume is read only when the context is not a destroyed Activity; if the read throws,
       // the stack trace is printed and 0 is sent.
       if(context !is Activity || (context is Activity && !context.isDestroyed)) {
           try {
               deviceVolume = evtaVio.getDeviceVolume(context)
           } catch (e: Exception) {
               e.printStackTrace()
           }
        }

        val device = TrackingConfig(
            evtaVio.getDeviceID(), os, evtaVio.getDeviceType(),
            appContext, evtaVio.getLanguage(), deviceVolume
        )

        // Unlike createAdRequest, this carries no game, consent or session id fields.
        return ExperimentsConfig(session, sdk, device)
    }

    /**
     * Updates the countdown while skipping is not yet allowed, otherwise hides the countdown
     * and the progress bar and shows the fourth text view
     */
    internal fun displayNoAdUI(currentDuration: Long?, maxDuration: Long, placement: AdPlacement) {
        if (currentDuration != null) {
            // elapsedTime returns maxDuration - currentDuration.
            val time = elapsedTime(currentDuration, maxDuration)

            if (placement == AdPlacement.SKIPPABLE) {
                val fiveSeconds: Long = AdConfig.elapsedTimeUntilSkipAllowed
                // This reduces to elapsedTimeUntilSkipAllowed - currentDuration; for example, with
                // maxDuration 30000 and currentDuration 2000 the time is 28000 and the diff is
                // 3000, so the countdown runs. From 5000 ms onward the else branch is taken.
                val diff = time - (maxDuration - fiveSeconds)
                if (diff > 0) {
                    updateProgressBar(currentDuration, maxDuration, placement)
                } else {
                    // Needs at least four text views and one progress bar. The swap runs only
                    // while list[3] is still GONE, so it applies once.
                    if (list.isNotEmpty() && list[3].visibility == View.GONE) {
                        //update UI
                        list[3].visibility = View.VISIBLE
                        list[2].visibility = View.GONE
                        progressBarList[0].visibility = View.GONE
                    }
                }
            } else {
                // All non-skippable placements are counted down as REWARDED over the full
                // duration.
                updateProgressBar(currentDuration, maxDuration, AdPlacement.REWARDED)
            }
        }
    }

    /**
     * Updates the countdown text and the progress bar
     */
    private fun updateProgressBar(
        currentDuration: Long,
        maxDuration: Long,
        adType: AdPlacement
    ) {
        if (list.isNotEmpty()) {
            val time = elapsedTime(currentDuration, maxDuration)
            if (adType == AdPlacement.SKIPPABLE) {
                val fiveSeconds: Long = AdConfig.elapsedTimeUntilSkipAllowed
                val diff = time - (maxDuration - fiveSeconds)
                // Adding 900 ms rounds most partial seconds up: a diff of 2500 shows 3, while a
                // diff of 2050 shows 2.
                val countDown = (diff + 900) / AdConfig.milliToSeconds
                list[2].text = "$countDown"
                // Long division gives 5000 / 60 = 83. At currentDuration 2000 the progress is 83 -
                // 33 = 50, so the bar drains over the skip window.
                progressBarList[0].max = (AdConfig.elapsedTimeUntilSkipAllowed / milliSecondsDivisor).toInt()

                progressBarList[0].progress = ((AdConfig.elapsedTimeUntilSkipAllowed / milliSecondsDivisor) -
                        (currentDuration / milliSecondsDivisor)).toInt()
            } else {
                // For example, maxDuration 30000 and currentDuration 12000 leave 18000 ms; 18900 /
                // 1000 shows 18.
                val countDown = ((time + 900) / AdConfig.milliToSeconds).toInt()
                list[2].text = "$countDown"
                // For the same example the max is 500 and the progress is 500 - 200 = 300.
                progressBarList[0].max = (maxDuration / milliSecondsDivisor).toInt()

                progressBarList[0].progress = ((maxDuration / milliSecondsDivisor) -
                        (currentDuration / milliSecondsDivisor)).toInt()

            }
        }
    }

    /**
     * A null position yields 0, although both callers here pass a non-null value.
     */
    private fun elapsedTime(currentDuration: Long?, maxDuration: Long): Long =
        if (currentDuration != null) {
            (maxDuration - currentDuration)
        } else {
            0
        }

    /**
     * Returns the remaining time in whole seconds
     */
    fun countDownTimer(currentDuration: Long?, maxDuration: Long): Long =
        if (currentDuration != null) {
            (maxDuration - currentDuration) / 1000
        } else {
            // A null position yields 0; otherwise division truncates, so 12500 ms remaining
            // returns 12.
            0
        }

    /**
     * Detects Ad's progress quarter based on the playback duration
     *
     * @param currentDuration
     * @param maxDuration
     */
    internal fun adProgressQuarter(currentDuration: Long?, maxDuration: Long): String {
        // Boundaries are in divisor units; for maxDuration 30000 they are 125, 250 and 375.
        val firstQuarter: Long = (maxDuration / 4) / milliSecondsDivisor
        val midPoint: Long = ((maxDuration / 2) / milliSecondsDivisor)
        val thirdQuarter = ((maxDuration * 3) / 4) / milliSecondsDivisor
        if (currentDuration != null) {
            // Throws if EvtavioInstance.adType is still null.
            displayNoAdUI(currentDuration, maxDuration, EvtavioInstance.adType!!)
            val current = currentDuration / milliSecondsDivisor

            // Each window spans 6 units (360 ms) from its boundary. For example, currentDuration
            // 7600 gives 126, inside 125 until 131, so the result is first_quartile. Every tick
            // inside a window returns the same name again.
            when {
                (current in (firstQuarter) until (firstQuarter + 6)) -> {
                    return "first_quartile"
                }
                (current in midPoint until (midPoint + 6)) -> {
                    return "midpoint"
                }
                (current in thirdQuarter until (thirdQuarter + 6)) -> {
                    return "third_quartile"
                }
                (currentDuration >= ((maxDuration) - 11)) && (currentDuration != 0L) -> {
                    return "complete"
                }
                else -> {
                    return "no_action"
                }
            }
        } else {
            // A null position returns no_action without touching the UI.
            return "no_action"
        }
    }

    internal fun debugLogs(tag: String, value: String) {
    }

    /**
     * Download and display Ad banners
     */
    internal fun downloadPhoto(
        imageView: ImageView, context: Context,
        url: String, banner: BannerView
    ) {
        // Glide.with rejects a destroyed Activity, so this returns early, and no banner event is
        // sent either.
        if (context is Activity && (context as Activity).isDestroyed) {
           return
        }
        Glide.with(context)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide place the drawable into the view as usual.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning true marks the failure as handled, so Glide does not call the
                    // target's own failure handling.
                    return true
                }
            })
            .into(imageView)

        // send banner tracking event
        CoroutineScope(Dispatchers.Main).launch {
          // Launched right away, so the event is sent whether or not the image later loads.
          AudioAdPlayer.sendEvents("banner_view")
        }
    }

    /**
     * Stores the previous device volume in preferences
     */
    fun setPreviousVolume(context: Context, value: Float) {
       val editor: SharedPreferences.Editor = getPreferenceInstance(context).edit()

        editor.putFloat("PREVIOUS_VOLUME", value)
        // commit writes synchronously on the calling thread.
        editor.commit()
    }

    /**
     * Returns the previous device volume stored in preferences
     */
    fun getPreviousVolume(context: Context): Float {
      // Returns 0f when no volume has been stored.
      return  getPreferenceInstance(context).getFloat("PREVIOUS_VOLUME", 0f)
    }

    /**
     * Return object associated with preferences to set or retrieve data
     */
    fun getPreferenceInstance(context: Context): SharedPreferences {
        // The previous volume and the session id share this one private preferences file.
        return  context.getSharedPreferences("EVTAVIO_PREFERENCES", Context.MODE_PRIVATE)
    }

    /**
     * Saves the session id in preferences
     */
    fun saveSessionID(sessionId: String?, context: Context) {
        // Skips the write for a destroyed Activity; any exception during the write is printed and
        // swallowed.
        if (context is Activity && (context as Activity).isDestroyed) {
            return
        }
        try {
           val editor: SharedPreferences.Editor = getPreferenceInstance(context).edit()

            // Storing a null id removes the key, so getSessionID then returns the resource
            // default.
            editor.putString("sessionID", sessionId)
            editor.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gets sessionId if already available in shared preferences
     */
    fun getSessionID(context: Context): String? {
        // This marker is returned only if reading preferences throws; a missing key yields the
        // R.string.session_id default instead.
        var sessionId: String? = sessionIdNotAvailable
        try {
            sessionId = getPreferenceInstance(context).getString("sessionID", context.getString(
                R.string.session_id))
        } catch (e: Exception) {
        }
        return sessionId
    }
}
