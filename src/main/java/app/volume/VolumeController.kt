/*
 * Pauses, skips or resumes the running ad as the music-stream volume crosses the current ad's
 * threshold, and logs audio focus changes. start must run first: it fetches the AudioManager,
 * registers a VolumeObserver on system settings and creates the focus listener that the lazy focus
 * request dereferences. Each settings change reaches callback, which compares the new volume
 * fraction with the previous value and threshold held in AdHelper, shared across instances.
 */
package app.volume

import ad.model.AdPlacement
import ad.model.PauseReason
import ad.player.EvtavioAdManager
import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.TextView
import api.status.AdHelper
import com.evtavio.sdk.init.EvtavioInstance

class VolumeController : VolumeCallback {
    private val tag = "Evtavio"
    var audioManager: AudioManager? = null

    var started = false
    private var focusRequested = false
    val volumeAction = "VolumeChanged"
    val focusLostAction = "AudioFocusLost"
    private var focusListener: AudioManager.OnAudioFocusChangeListener? = null
    private var volumeObserver: VolumeObserver? = null

    /**
     * Built once on first use, so start must have set focusListener beforehand, and a later start
     * cannot swap in a new listener.
     */
    private val focusRequest = lazy {
        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setOnAudioFocusChangeListener(focusListener!!).build()
    }

    private fun getFocusRequest(): AudioFocusRequest? {
        return focusRequest.value
    }

    /**
     * The observer runs this on a new VolumeController for each change, so audioManager is usually
     * null here and comes from the context.
     */
    override fun callback(context: Context) {
        if (audioManager == null) {
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        val adHelper = AdHelper
        // Read before getVolume, which overwrites AdHelper.previousVolume; reversing the order
        // would make both values always equal.
        val previousVolume = adHelper.previousVolume
        val volume = getVolume()
        val adManager = EvtavioAdManager()

        // Skippable ads are skipped as soon as the volume is below the ad's threshold
        if (EvtavioInstance.adType == AdPlacement.SKIPPABLE) {
            if (volume < adHelper.volumeThresholdForCurrentAd) {
                adManager.skipAd()
            }
        }

        adHelper.currentVolume = volume

        // Unchanged volume stops here, after the skippable check above has already run.
        if (previousVolume == volume) {
            return
        }

        // With threshold 0.3, going from 0.5 to 0.2 while list[0] is GONE skips a skippable ad or
        // pauses any other. Going from 0.2 to 0.4 resumes, as does any reading at or above 0.3
        // while list[0] is VISIBLE.
        if (volume < adHelper.volumeThresholdForCurrentAd && (adHelper.list[0] as TextView).visibility == View.GONE) {
            if (EvtavioInstance.adType == AdPlacement.SKIPPABLE) {
                adManager.skipAd()
            } else {
                adManager.pauseAd(PauseReason.PhoneVolumeLowered)
            }
        } else if ((previousVolume < adHelper.volumeThresholdForCurrentAd || (adHelper.list[0] as TextView).visibility == View.VISIBLE) && volume >= adHelper.volumeThresholdForCurrentAd) {
            adManager.resumeAdInternal(context)
        }
    }

    private fun getCurrentVolume(): Int {
        return audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    fun getMaxVolume(): Int {
        return audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    /**
     * Divides current by maximum, so 5 of 15 gives about 0.33, and stores the result. If the read
     * throws, for example with no audioManager, the last stored value is returned.
     */
    fun getVolume(): Float {
        try {
            AdHelper.previousVolume =
                getCurrentVolume().toFloat() / getMaxVolume().toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return AdHelper.previousVolume
    }

    fun abandonAudioFocus() {
        // Cleared first so focus losses after this point are no longer logged.
        focusRequested = false
        if (getFocusRequest() == null) {
            return
        }
        audioManager!!.abandonAudioFocusRequest(getFocusRequest()!!)
    }

    fun requestAudioFocus() {
        focusRequested = true
        audioManager!!.requestAudioFocus(getFocusRequest()!!)
    }

    private fun handleFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> AdHelper.debugLogs(
                "AudioManager", "Audio focus gain"
            )

            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (focusRequested) {
                    AdHelper.debugLogs("AudioManager", "Audio focus changed")
                }
            }
        }

    }

    fun start(context: Context) {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Unregisters the observer from an earlier start so repeated starts do not stack duplicate
        // observers.
        volumeObserver?.let { context.contentResolver.unregisterContentObserver(it) }
        val observer = VolumeObserver(context, Handler())
        volumeObserver = observer
        context.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI, true, observer
        )
        AdHelper.maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        focusListener =
            AudioManager.OnAudioFocusChangeListener { focusChange -> handleFocusChange(focusChange) }
        started = true
    }
}
