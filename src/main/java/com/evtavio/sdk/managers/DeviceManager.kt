/*
 * Watches device audio state for ad playback: it turns the music stream volume into a fraction of
 * its maximum, compares it with the current ad's threshold, and adds or removes pause reasons on
 * the pause manager. It also requests and releases transient audio focus around ad sequences and
 * tracks headphone connections. Pause-manager and playback events drive focus changes through the
 * listeners registered in init. System-setting changes reach it through the ContentObserver
 * callback. setAd must run before focus can be requested, because it creates the focus change
 * listener; unsubscribeCallbacks undoes the registrations made in init and by setAd.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.database.ContentObserver
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.os.Handler
import android.provider.Settings

import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IDeviceManager
import com.evtavio.sdk.interfaces.managers.IPlaybackManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.AudioFocusHandlerFactory
import com.evtavio.sdk.utility.IAudioFocusHandler

/**
 * Extends ContentObserver on the given handler so that onChange runs for system setting changes
 * once startObservingVolumeChanges registers this instance.
 */
internal class DeviceManager(
    private val context: Context,
    private val handler: Handler,
    private val amDebug: IAMDebug,
    private val audioFocusRequestBuilder: IAudioFocusRequestBuilder,
    private val playbackManager: IPlaybackManager,
    private var pauseManager: IAdPauseManager,
    private val evtavioSettings: EvtavioSettings,
    private val errorHandler: ErrorHandler
) :
    ContentObserver(handler), IDeviceManager {

    // Listener
    override var onCurrentVolumeUpdated: List<((currentVolume: Float) -> Unit)> = mutableListOf()
    /**
     * Leaving the background re-reads the volume. Focus is requested again either when a pause
     * call is lifted in background mode, or when an ad sequence is still playing as the app
     * returns to the foreground. changeListener is null until setAd has run, and requestAudioFocus
     * then only logs.
     */
    private val onAdPauseReasonRemoved: ((pauseReason: PauseAdEnum) -> Unit) = { pauseReason ->
        if (pauseReason == PauseAdEnum.AppInBackground) {
            updateVolumeParameters()
        }
        if (pauseReason == PauseAdEnum.PauseMethodCalled && evtavioSettings.backgroundModeEnabled){
            requestAudioFocus(changeListener)
        } else if (isAdSequencePlaying && pauseReason == PauseAdEnum.AppInBackground)
            requestAudioFocus(changeListener)
    }
    /**
     * Going to the background mid-sequence gives up focus only if it is held. abandonAudioFocus
     * itself does nothing in background mode, so focus is kept there.
     */
    private val onAdPauseReasonAdded: ((pauseReason: PauseAdEnum) -> Unit) = { pauseReason ->
        if (pauseReason == PauseAdEnum.AppInBackground && isAdSequencePlaying && hasAudioFocus)
            abandonAudioFocus(changeListener)
    }
    /**
     * Marks the sequence as playing before requesting focus, so focus callbacks and pause events
     * that arrive in response already see an active sequence.
     */
    private val onAdPlaybackStarted: ((audioAd: InternalAudioAd) -> Unit) = {
        isAdSequencePlaying = true
        requestAudioFocusForAds()
    }

    // Fields
    private var isInitialised: Boolean = false
    /**
     * Used for the threshold rules and as the ad id attached to recorded errors. Null when no ad
     * is set.
     */
    private var audioAd: InternalAudioAd? = null
    /**
     * Created lazily by whichever of the initialiser, observer setup or focus request first finds
     * it missing.
     */
    private var audioFocusHandler: IAudioFocusHandler? = null

    // Device
    private var audioManager: AudioManager? = null
    /**
     * Cached stream maximum, filled by startObservingVolumeChanges. getMaxVolume falls back to it
     * when the audio manager is missing or throws.
     */
    private var maxVolume: Int = 0
    /**
     * A volume fraction between 0 and 1. It is 0 when the ad has no threshold, and because no
     * fraction is below 0, no volume then adds PhoneVolumeLowered.
     */
    private var volumeThresholdForCurrentAd: Float = 0f
    /**
     * Stays null until startObservingVolumeChanges runs, which blocks every focus request before
     * the first setAd.
     */
    private var changeListener: OnAudioFocusChangeListener? = null
    /**
     * Kept so that the previous callback can be unregistered before a new one is registered, and
     * again in unsubscribeCallbacks.
     */
    private var audioDeviceCallback: AudioDeviceCallback? = null

    /**
     * True only after a GRANTED focus request. It is cleared by a successful abandon or a failed
     * request.
     */
    private var hasAudioFocus: Boolean = false
    /**
     * Set by onAdPlaybackStarted and cleared by releaseAudioFocusForAds. Focus callbacks and
     * background transitions only act while it is true.
     */
    private var isAdSequencePlaying: Boolean = false

    companion object {
        /**
         * Lives in the companion, so every instance shares one value. It is written only by the
         * device callback's add and remove events.
         */
        var isHeadphonesConnected: Boolean = false
    }

    // Initialiser
    init {
        // Each of these three registrations is removed again in unsubscribeCallbacks.
        pauseManager.onPauseReasonRemoved.add(onAdPauseReasonRemoved)
        pauseManager.onPauseReasonAdded.add(onAdPauseReasonAdded)
        playbackManager.onAdPlaybackStarted.add(onAdPlaybackStarted)
        getVolume()
    }

    // Device Callback (tracks whether wired or bluetooth headphones are connected)
    private fun setupAudioDeviceCallback() {
        try {
            // Only wired headphones and Bluetooth A2DP devices count. Any other device type in an
            // event leaves the flag unchanged.
            this.audioDeviceCallback = object : AudioDeviceCallback() {
                override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) {
                    for (device in addedDevices) {
                        if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                            isHeadphonesConnected = true
                        }
                    }
                }

                override fun onAudioDevicesRemoved(removedDevices: Array<AudioDeviceInfo>) {
                    for (device in removedDevices) {
                        if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                            isHeadphonesConnected = false
                        }
                    }
                }
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                error = UnknownError(
                    message = "DeviceManager: error occurred while setting up audio device callback: ${e.message}",
                ),
                adId = audioAd?.id
            )
            amDebug.log("Failed to find an audio device: ${e.message}")
        }
    }

    private fun initializeAudioManagerIfNeeded() {
        try {
            // The handler is created only together with a new manager here. requestAudioFocus
            // creates the handler separately if the manager already exists without one.
            if (this.audioManager == null) {
                this.audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (this.audioFocusHandler == null) {
                    this.audioFocusHandler =
                        AudioFocusHandlerFactory.createHandler(this.audioManager!!, audioFocusRequestBuilder)
                }
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                error = UnknownError(
                    message = "DeviceManager: error occurred while trying to get system-level service AUDIO_SERVICE: ${e.message}",
                ),
                adId = audioAd?.id
            )
            amDebug.log("error while trying to get system-level service AUDIO_SERVICE: ${e.message}")
        }
    }

    private fun requestAudioFocusForAds() {
        val changeListener = this.changeListener
        if (changeListener != null) {
            requestAudioFocus(changeListener)
        } else {
            amDebug.log("Change listener is null.")
        }
    }

    /**
     * Reads the volume and pushes it to every listener. If a listener throws, the result becomes
     * 0f, which is below any positive threshold and so leads to a pause for those ads.
     */
    private fun getCurrentVolumeAndUpdateCallbacks(): Float {
        var currentVolume = 0f
        try {
            currentVolume = getVolume()
            this.onCurrentVolumeUpdated.forEach { code: (currentVolume: Float) -> Unit -> code(currentVolume) }
        } catch (e: Exception) {
            errorHandler.recordError(
                error = UnknownError(
                    message = "DeviceManager: error occurred while detecting ad and volume state: ${e.message}",
                ),
                adId = audioAd?.id
            )
            amDebug.log("An error occurred while detecting ad and volume state: ${e.message}")
            currentVolume = 0f
        }
        return currentVolume
    }

    private fun shouldProcessVolumeChanges(): Boolean {
        // Volume may both pause and resume only when background mode is off and the ad is
        // skippable or rewarded. For every other case only the resume path in
        // handleInitialVolumeCheck applies.
        return !evtavioSettings.backgroundModeEnabled && (this.audioAd?.isSkippable() == true || this.audioAd?.isRewarded() == true)
    }

    private fun isVolumeAboveThreshold(volume: Float): Boolean =
        volume >= this.volumeThresholdForCurrentAd

    private fun isVolumeBelowThreshold(volume: Float): Boolean =
        volume < this.volumeThresholdForCurrentAd

    private fun wasVolumeRestoredAboveThreshold(volume: Float): Boolean =
        volume >= this.volumeThresholdForCurrentAd

    /**
     * Can only lift a PhoneVolumeLowered pause and never adds one. With threshold 0.5 and volume
     * 0.6 the reason is removed; at 0.4 nothing changes.
     */
    private fun handleInitialVolumeCheck(currentVolume: Float) {
        if (isVolumeAboveThreshold(currentVolume)) {
            this.pauseManager.removePauseReason(PauseAdEnum.PhoneVolumeLowered)
        }
    }

    private fun handleVolumeThresholdLogic(volume: Float) {
        // The second condition holds for every volume that is not below the threshold, so exactly
        // one branch runs. For example, with threshold 0.3: 3 of 15 gives 0.2 and adds the reason,
        // while 6 of 15 gives 0.4 and removes it.
        when {
            isVolumeBelowThreshold(volume) -> {
                this.pauseManager.addPauseReason(PauseAdEnum.PhoneVolumeLowered)
            }
            wasVolumeRestoredAboveThreshold(volume) -> {
                this.pauseManager.removePauseReason(PauseAdEnum.PhoneVolumeLowered)
            }
        }
    }

    private fun updatePauseStateBasedOnVolume(volume: Float) {
        if (shouldProcessVolumeChanges()) {
            handleVolumeThresholdLogic(volume)
        } else {
            handleInitialVolumeCheck(volume)
        }
    }

    private fun getDeviceVolume(): Int {
        // Falls back to 1 when there is no audio manager or the read throws.
        var deviceVolume = 1
        try {
            deviceVolume = this.audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 1
        } catch (e: Exception) {
            errorHandler.recordError(
                error = UnknownError(
                    message = "DeviceManager: error occurred while getting device volume: ${e.message}",
                ),
                adId = audioAd?.id
            )
            amDebug.log("Failed to get device volume: ${e.message}")
        }
        return deviceVolume
    }

    private fun getMaxVolume(): Int {
        var volume = this.maxVolume
        try {
            volume = this.audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: volume
        } catch (e: Exception) {
            errorHandler.recordError(
                error = UnknownError(
                    message = "DeviceManager: error occurred while getting device max volume: ${e.message}",
                ),
                adId = audioAd?.id
            )
            amDebug.log("Failed to get volume: ${e.message}")
        }
        return volume
    }

    private fun getVolume(): Float {
        var currentVolume = 1f
        try {
            // Produces the fraction of the maximum that the threshold is compared with. For
            // example, stream volume 7 with maximum 14 gives 0.5.
            currentVolume = getDeviceVolume().toFloat() / getMaxVolume().toFloat()
        } catch (e: Exception) {
            errorHandler.recordError(
                error = UnknownError(
                    message = "DeviceManager: error occurred while getting device volume: ${e.message}",
                ),
                adId = audioAd?.id
            )
            amDebug.log("Failed to get volume: ${e.message}")
        }
        return currentVolume
    }

    private fun startObservingVolumeChanges() {
        try {
            // Unlike initializeAudioManagerIfNeeded, this always replaces the focus handler when
            // it creates a manager. Failure stops the setup before any observer or listener is
            // created.
            if (this.audioManager == null) {
                this.audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                this.audioFocusHandler = AudioFocusHandlerFactory.createHandler(this.audioManager!!, audioFocusRequestBuilder)
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                error = UnknownError(
                    message = "DeviceManager: error occurred while initializing audio manager: ${e.message}",
                ),
                adId = audioAd?.id
            )
            amDebug.log("An error occurred while initializing audio manager: ${e.message}")
            return
        }

        // Unregistering first keeps a single registration when setAd is called again. Registering
        // with descendants set to true also delivers changes under Settings.System subpaths.
        this.context.contentResolver.unregisterContentObserver(this)
        this.context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, this)
        // Uses 1 as the fallback here, while the field starts at 0.
        this.maxVolume = this.audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 1

        // A new listener is built on every call and replaces the old one, so later abandon calls
        // use the newest instance.
        this.changeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            this.onAudioFocusChange(focusChange)
        }

        try {
            // Drops the previous callback before setupAudioDeviceCallback replaces the field, so
            // old callbacks do not stay registered.
            audioDeviceCallback?.let { this.audioManager?.unregisterAudioDeviceCallback(it) }
            setupAudioDeviceCallback()
            this.audioManager?.registerAudioDeviceCallback(audioDeviceCallback, null)
        } catch (e: Exception) {
            errorHandler.recordError(
                error = UnknownError(
                    message = "DeviceManager: Failed to register device callback: ${e.message}",
                ),
                adId = audioAd?.id
            )
            amDebug.log("Failed to register device callback: ${e.message}")
            return
        }

        // Reached only when the manager, observer and device callback setup all succeed without
        // returning early.
        this.isInitialised = true
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Focus changes only affect pausing in background mode, and only while an ad sequence
        // plays. Gaining focus lifts the pause. Transient or permanent loss adds the same
        // PauseMethodCalled reason. Other changes, such as ducking, are ignored.
        if (evtavioSettings.backgroundModeEnabled) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    if (isAdSequencePlaying) {
                        pauseManager.removePauseReason(PauseAdEnum.PauseMethodCalled)
                    }
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    if (isAdSequencePlaying) {
                        pauseManager.addPauseReason(PauseAdEnum.PauseMethodCalled)
                    }
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    if (isAdSequencePlaying) {
                        pauseManager.addPauseReason(PauseAdEnum.PauseMethodCalled)
                    }
                }
                else -> {}
            }
        }
    }

    fun onApplicationFocusRestored() {
        updateVolumeParameters()
    }

    /**
     * The flag is cleared before focus is released, so focus callbacks that follow no longer add
     * or remove pause reasons.
     */
    fun releaseAudioFocusForAds(){
        isAdSequencePlaying = false
        abandonAudioFocus(changeListener)
    }

    /**
     * Any system setting change triggers a full volume re-read, not only volume changes. This is
     * skipped in background mode, where volume does not pause ads.
     */
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        if (!evtavioSettings.backgroundModeEnabled)
            updateVolumeParameters()
    }

    fun setAd(audioAd: InternalAudioAd?) {
        this.audioAd = audioAd
        // The threshold is set before updateVolumeParameters, so the volume is compared with the
        // new ad's value rather than the previous one.
        this.volumeThresholdForCurrentAd =
            audioAd?.features?.playback?.volumeThreshold ?: 0f
        updateVolumeParameters()
        startObservingVolumeChanges()
    }

    /**
     * Releases the registrations made in init and startObservingVolumeChanges. Audio focus is not
     * abandoned here, which is left to releaseAudioFocusForAds.
     */
    fun unsubscribeCallbacks() {
        pauseManager.onPauseReasonRemoved.remove(onAdPauseReasonRemoved)
        pauseManager.onPauseReasonAdded.remove(onAdPauseReasonAdded)
        playbackManager.onAdPlaybackStarted.remove(onAdPlaybackStarted)
        context.contentResolver.unregisterContentObserver(this)
        audioDeviceCallback?.let { audioManager?.unregisterAudioDeviceCallback(it) }
        audioDeviceCallback = null
    }

    override fun updateVolumeParameters() {
        // The manager must exist first, or the reads fall back to 1 divided by the cached maximum.
        this.initializeAudioManagerIfNeeded()
        val currentVolume = getCurrentVolumeAndUpdateCallbacks()
        updatePauseStateBasedOnVolume(currentVolume)
    }

    override fun requestAudioFocus(changeListener: OnAudioFocusChangeListener?) {
        try {
            if (changeListener == null) {
                amDebug.log("Cannot request audio focus: changeListener is null")
                return
            }

            if (this.audioFocusHandler == null) {
                if (this.audioManager == null) {
                    this.audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                }
                this.audioFocusHandler = AudioFocusHandlerFactory.createHandler(this.audioManager!!, audioFocusRequestBuilder)
            }

            // Requests transient gain on the music stream. A missing handler counts as a failed
            // request.
            val result = this.audioFocusHandler?.requestAudioFocus(
                changeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            ) ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true
            } else {
                amDebug.log("Failed to request audio focus, result: $result")
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                error = UnknownError(
                    message = "DeviceManager: error occurred while requesting audio focus: ${e.message}",
                ),
                adId = audioAd?.id
            )
            amDebug.log("Failed to set audio focus: ${e.message ?: "Unknown error"}")
            hasAudioFocus = false
        }
    }

    override fun abandonAudioFocus(changeListener: OnAudioFocusChangeListener?) {
        try {
            // In background mode focus is never given up here. The call also returns when nothing
            // is held, so a repeated abandon does nothing.
            if (evtavioSettings.backgroundModeEnabled || !hasAudioFocus) return

            if (changeListener == null) {
                amDebug.log("Cannot abandon audio focus: changeListener is null")
                return
            }

            if (this.audioFocusHandler == null) {
                amDebug.log("Cannot abandon audio focus: audioFocusHandler is null")
                return
            }

            val result = this.audioFocusHandler?.abandonAudioFocus(changeListener) ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED

            // hasAudioFocus stays true after a failed abandon, so a later call will try again.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = false
            } else {
                amDebug.log("Failed to abandon audio focus, result: $result")
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                error = UnknownError(
                    message = "DeviceManager: error occurred while abandoning audio focus: ${e.message}",
                ),
                adId = audioAd?.id
            )
            amDebug.log("Failed to abandon audio focus: ${e.message ?: "Unknown error"}")
        }
    }
}
