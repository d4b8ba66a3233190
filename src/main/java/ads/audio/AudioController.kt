/*
 * Decides when an audio ad may be shown, chooses between the EvtaVio and Oblatec controllers to
 * show it, and reacts to screen, popup, lifecycle and playback events. updateAdsEligibility sets
 * selroRelEligibility and starts a repeating check every 10000 that runs evaluateShowConditions.
 * Each check resets the block mask and tracking slots, records every failing condition, and then
 * either schedules the show after the countdown or sends failure tracking. Playback state is
 * shared through placementNamePlaying and audioAdInProgress, which callers update through
 * setPlacementNamePlaying, afterAudioAdView and afterAudioAdClose. Screen and word events feed the
 * logo positions that getFinalLogoPosition reads on the next check.
 */
package ads.audio

import admon.mediation.AdmonMediation
import admon.mediation.AudioPlatform
import admon.mediation.AudioPlatformFactory
import app.zalrabex.AdTrackingConfig
import app.audio.EvtaVioAdapter
import app.oblatec.OblatecAdController
import app.util2.AdmonAdUtils
import app.util2.DeviceMemory
import app.util2.GameSpecificConfig
import app.util2.Logger2
import app.util2.TaskScheduler
import app.util2.UserEligibility
import audio.AudioFeatureSet
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonObject
import kotlin.math.min

class AudioController {


    val audioPlatform: AudioPlatform = AudioPlatformFactory.getAudioPlatform()
    /**
     * Holds the audioSurfacing and audioMediatedLayer settings read throughout this class;
     * initialize calls its initialize before any eligibility is read from it.
     */
    val audioFeatureController: AudioFeatureSet = AudioFeatureSet()

    /**
     * Both network controllers get this instance.
     */
    val evtaVioController = EvtaVioAdapter(this)
    val oblatecController = OblatecAdController(this)

    /**
     * An empty string and "skipped" both count as nothing playing; "evtavio" and "oblatec" route
     * forceCloseCurrentAd and handleActivityState to the matching controller.
     */
    private var placementNamePlaying = ""
    /**
     * Set to true at the start of each evaluation and cleared only by blockAudioAd, so after all
     * checks it tells whether any condition failed.
     */
    private var canShowSelroRel = false
    /**
     * Set by updateAdsEligibility and cleared by the payer check; while false the next evaluation
     * cancels the routine check and returns.
     */
    var selroRelEligibility = false
        private set

    /**
     * All three positions use -1 for "none". The default comes from onScreenChange, the fallback
     * from onScreenChange, onWordClear or the fallbackSwitch setting, and logoPosition is the
     * value chosen by getFinalLogoPosition.
     */
    private var defaultLogoPosition = -1
    private var fallbackLogoPosition = -1
    private var logoPosition = -1

    /**
     * While true, evaluateShowConditions skips every check. It becomes true only when a show is
     * scheduled and is cleared on close, on view failure, on user opt-out, and when the placement
     * name is set to empty or "skipped".
     */
    private var audioAdInProgress = false
    /**
     * Set from outside during the countdown and read when the scheduled show fires; a true value
     * turns the show into a "user_opt_out" failure.
     */
    private var audioAdCanceledByUser = false

    /**
     * Set when showBestAd takes the volume-checked path, and consumed by checkAndRetryOnViewFail
     * so at most one retry follows each such show.
     */
    private var showAdPending = false

    /**
     * initialize stores the consent here and sets isOblatecSdkInitPending instead of calling
     * updateAdsEligibility when shouldWaitForUidToken is true.
     */
    var consentStatus = false
    var isOblatecSdkInitPending = false


    // Bit mask of the reasons that blocked the current audio ad check
    private var blockReasons = 0
    /**
     * Values from AD_AUDIO_AD_TRACKING_PRIORITY are used as indexes into the two slot arrays, so
     * they must lie in 0..11.
     */
    private val trackingSlotCount = 12
    /**
     * One 0/1 flag per slot. If slots 2 and 5 are flagged, joining with the separator gives
     * "0_0_1_0_0_1_0_0_0_0_0_0".
     */
    private var trackingFlags = IntArray(trackingSlotCount)
    /**
     * The detail text per slot; evaluateShowConditions refills it with "0" before each run, so
     * slots that are not flagged are sent as "0".
     */
    private var trackingReasons = Array(trackingSlotCount) { null as String? }
    private val separator = "_"

    /**
     * Non-null while a repeating check is scheduled, which lets scheduleRoutineCheck avoid
     * starting a second one.
     */
    private var routineTask: Job? = null



    /**
     * Returns false when no screen is set; otherwise true if any configured trigger entry contains
     * the current screen. onScreenChange repeats this test inline.
     */
    fun isOnAudioTriggerScreen(): Boolean {

        if (AdmonMediation.instance.applicationData.screen.isEmpty()) return false

        val audioTriggerScreens = AdmonMediation.instance.admonConfig.audioTriggerScreens

        return audioTriggerScreens.any { trigger ->
            trigger.contains(AdmonMediation.instance.applicationData.screen)
        }
    }

    /**
     * Clears audioAdInProgress at once only when adInProgressState is true. After the delay it
     * sends "view_fail" tracking, but only if no placement has started by then, and it clears
     * audioAdInProgress whether or not one has. The retry path passes a delay of 0.
     */
    fun handleViewFail(delaySeconds : Long, networkName: String, viewFailType : String, adInProgressState: Boolean) {

        if (adInProgressState) {
            audioAdInProgress = false
        }

        TaskScheduler.scheduleTask(
            {
                if (placementNamePlaying.isEmpty()) {

                    Logger2.instance.d("Audio:", "AudioController: handleViewFail: placementNamePlaying")

                    AdmonMediation.instance.drasaNo.trackAd(
                        "view_fail",
                        "" + AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
                        "true",
                        networkName,
                        viewFailType
                    )
                }

                audioAdInProgress = false
            },
            delaySeconds * 1000,
            HandleViewFailErrorHandler.instance
        )

    }

    /**
     * Returns the index of the lowest set bit, or -1 for an empty mask. For 0b1010 it returns 1,
     * so two masks compare equal here when they share the same lowest-index reason, even if other
     * bits differ.
     */
    private fun lowestSetBitIndex(flags: Int): Int {
        return if (flags == 0) -1 else flags.countTrailingZeroBits()
    }

    /**
     * Marks one failing condition. The map gives the slot index, and that index is used both as a
     * bit in blockReasons and as a position in the two tracking arrays.
     */
    private fun blockAudioAd(triggerFailReason : String, triggerFailDetail : String) {

        canShowSelroRel = false

        // A reason missing from the map still blocks the ad through canShowSelroRel, but it sets
        // no bit or slot. A check can therefore fail while blockReasons stays 0.
        if (!AdTrackingConfig.AD_AUDIO_AD_TRACKING_PRIORITY.containsKey(triggerFailReason)) {
            Logger2.instance.e("Audio:", "AudioController: selroRel: trigger fail reason not in the tracking map: $triggerFailReason $triggerFailDetail")
            return
        }

        val reasonKeyIndex =  AdTrackingConfig.AD_AUDIO_AD_TRACKING_PRIORITY[triggerFailReason]!!

        // For index 3 this ORs in 8, so repeated reasons in one run leave the mask unchanged.
        blockReasons = blockReasons or (1 shl reasonKeyIndex)

        trackingFlags[reasonKeyIndex] = 1

        // Replaces the "0" default with the detail, so the last call for a slot within a run wins.
        trackingReasons[reasonKeyIndex] = triggerFailDetail

        Logger2.instance.d("Audio:", "AudioController: selroRel: not showing audio ad because: $triggerFailReason $triggerFailDetail")
    }

    /**
     * Sends one "audio" tracking event that carries the whole slot state of the last evaluation
     * together with the current screen and puzzle.
     */
    private fun trackAudioAdFailure() {

        // A detailedTrackingSwitch of 1 labels the event "ad_trigger_detailed"; any other value
        // gives "ad_trigger".
        val adType = when (audioFeatureController.audioSurfacing.detailedTrackingSwitch) {
            1 -> "ad_trigger_detailed"
            else -> "ad_trigger"
        }

        val taggedPuzzle = AdmonMediation.instance.applicationData.puzzle
        val taggedScreen = AdmonMediation.instance.applicationData.screen

        val trackingData = trackingFlags.joinToString(separator)

        val adDetail = trackingReasons.joinToString(separator) { it ?: "" }

        AdmonMediation.instance.drasaNo.trackAd(
            "audio",
            adType,
            "" + taggedScreen + "." + taggedPuzzle,
            "fail",
            trackingData,
            adDetail
        )
    }

    /**
     * Repeats evaluateShowConditions every 10000 until cancelRoutineCheck runs. The null guard
     * makes repeated calls from updateAdsEligibility and handleActivityState harmless.
     */
    private fun scheduleRoutineCheck() {

        if (routineTask != null) return

        routineTask = TaskScheduler.scheduleRoutineTask({
            evaluateShowConditions()
        }, 10000, RoutineCheckErrorHandler.instance)
    }

    /**
     * Cancels the job and clears the reference, so a later scheduleRoutineCheck can start a fresh
     * one.
     */
    private fun cancelRoutineCheck() {

        if (routineTask != null) {
            routineTask!!.cancel()
            routineTask = null
        }
    }

    private fun evaluateShowConditions() {

        // Runs every check in turn without stopping at the first failure, so every blocking reason
        // is recorded for tracking. canShowSelroRel starts true and only blockAudioAd turns it
        // false.
        Logger2.instance.d("Audio:","AudioController: canShowSelroRel 0")

        canShowSelroRel = true

        // Kept so that at the end a failure is tracked only when the blocking reasons differ from
        // the previous run, which stops identical failures from being sent every 10000.
        val previousBlockReasons = blockReasons

        blockReasons = 0

        // New arrays each run, so flags from an earlier run never leak into this run's tracking.
        trackingFlags = IntArray(trackingSlotCount)
        trackingReasons = Array<String?>(trackingSlotCount) { "0" }

        // An ineligible user stops the repeating check entirely, and nothing is tracked for this
        // run.
        if (!selroRelEligibility) {
            cancelRoutineCheck()
            return
        }

        Logger2.instance.d("Audio:","AudioController: canShowSelroRel 1")

        // check if the audio ad is already in progress or not
        if (!audioAdInProgress) {

            // Check if the current screen is eligible for audio ad or not
            if (isOnAudioTriggerScreen()) {

                // verify if the app is paused or not and no placement is currently playing
                if (!AdmonMediation.instance.applicationData.appPause && (placementNamePlaying.isEmpty() || placementNamePlaying == "skipped")) {

                    Logger2.instance.d("Audio:","AudioController: canShowSelroRel 2")

                    // check if the user is payer or not
                    if (!UserEligibility.isUserPayerFlagEligible(audioFeatureController.audioSurfacing.payerFlag)) {
                        // Clearing eligibility here means the next run cancels the routine check,
                        // until updateAdsEligibility sets it again.
                        selroRelEligibility = false
                        blockAudioAd("pnp_status", if (AdmonMediation.instance.applicationData.payerStatus) "1" else "0")
                    }

                    Logger2.instance.d("Audio:","AudioController: canShowSelroRel 3")

                    // check the user has audio on for the app or not
                    if (!audioFeatureController.audioSurfacing.isSoundSwitchEnabled() && !AdmonMediation.instance.applicationData.appSoundStatus) {
                        blockAudioAd("sound_not_on", "1")
                    }

                    Logger2.instance.d("Audio:","AudioController: canShowSelroRel 4")

                    // Recomputed on every run from the current screen and the positions last
                    // reported by the game; the same value later goes to the countdown toaster and
                    // the network UI variants.
                    logoPosition = getFinalLogoPosition()

                    // check if the audio ads does not interferes with the puzzle active elements
                    if (logoPosition == -1) {
                        blockAudioAd("grid_cell_overlap", "1")
                    }

                    Logger2.instance.d("Audio:","AudioController: canShowSelroRel 5")

                    // Check if this audio impression can be shown as per puzzle ads gap rule or not
                    val drasaNoData = AdmonMediation.instance.drasaNo.drasaNoData!!
                    // Blocks while a gap is pending and no audio ad has been seen on this puzzle;
                    // see resetSelroRelParams for how the gap counts down.
                    if (drasaNoData.audioAdPuzzleGap > 0) {
                        if (drasaNoData.numAudioSeenOnAPuzzle <= 0) {
                            blockAudioAd("puzzle_gap_limit", "" + drasaNoData.audioAdPuzzleGap)
                        }
                    }

                    Logger2.instance.d("Audio:","AudioController: canShowSelroRel 6")

                    // Check if the previous ad cooldown is not active
                    val lastExecutedAds = audioFeatureController.audioSurfacing.lastAdsSwitch
                    val priorityTimes = audioFeatureController.audioSurfacing.timeLastAds

                    val currentTime = AdmonAdUtils.currentTimestamp
                    // Holds the longest cooldown recorded so far in this run. A later cooldown is
                    // recorded only when it is longer, so at most the longest remaining wait shows
                    // up among the cooldown reasons.
                    var linearDifference : Long = 0

                    if (lastExecutedAds[0] == 1) {
                        val lastADTime: Long = AdmonMediation.instance.applicationData.lastAudioCloseTime
                        val priorityTime: Long = priorityTimes[0].toLong()

                        val elapsedTimeSinceLastAudioAd: Long = currentTime - lastADTime
                        val remainingTimeForSelroRel: Long = priorityTime - elapsedTimeSinceLastAudioAd

                        // Example: with priorityTimes[0] at 30 and 10 elapsed since the last audio
                        // close, 20 remains, so "audio_ad_cooldown" is recorded with 20 and
                        // linearDifference becomes 20.
                        if (elapsedTimeSinceLastAudioAd <= priorityTimes[0] && remainingTimeForSelroRel > 0) {
                            blockAudioAd("audio_ad_cooldown", "" + remainingTimeForSelroRel)
                            linearDifference = remainingTimeForSelroRel
                        }
                    }

                    if (lastExecutedAds[1] == 1) {
                        val lastITTime: Long = AdmonMediation.instance.applicationData.lastInterstitialCloseTime
                        val priorityTime: Long = priorityTimes[1].toLong()

                        val elapsedTimeSinceLastAudioAd: Long = currentTime - lastITTime
                        val remainingTimeForSelroRel: Long = priorityTime - elapsedTimeSinceLastAudioAd
                        // Continuing the example: with priorityTimes[1] at 40 and 30 elapsed, 10
                        // remains, which is not above 20, so "it_ad_cooldown" is not recorded.
                        if (elapsedTimeSinceLastAudioAd <= priorityTimes[1] && remainingTimeForSelroRel > linearDifference) {
                            blockAudioAd("it_ad_cooldown", "" + remainingTimeForSelroRel)
                            linearDifference = remainingTimeForSelroRel
                        }
                    }

                    if (lastExecutedAds[2] == 1) {
                        val lastW2ETime: Long = AdmonMediation.instance.applicationData.lastRewardedVideoCloseTime
                        val priorityTime: Long = priorityTimes[2].toLong()

                        val elapsedTimeSinceLastAudioAd: Long = currentTime - lastW2ETime
                        val remainingTimeForSelroRel: Long = priorityTime - elapsedTimeSinceLastAudioAd
                        if (elapsedTimeSinceLastAudioAd <= priorityTimes[2] && remainingTimeForSelroRel > linearDifference) {
                            blockAudioAd("w2e_ad_cooldown", "" + remainingTimeForSelroRel)
                            linearDifference = remainingTimeForSelroRel
                        }
                    }

                    Logger2.instance.d("Audio:","AudioController: canShowSelroRel 7")

                    // Check if the user is currently playing the game for more than given time
                    val tempPuzzleOpenTime = AdmonMediation.instance.applicationData.puzzleOpenTime
                    val timeFromPuzzleStart = audioFeatureController.audioSurfacing.timeFromPuzzleStart

                    val elapsedTimeSinceLastPuzzleOpen :Long = currentTime - tempPuzzleOpenTime
                    val remainingTimeForAudioAd :Long = timeFromPuzzleStart - elapsedTimeSinceLastPuzzleOpen

                    // Compared against the longest cooldown too, but it does not update
                    // linearDifference.
                    if (elapsedTimeSinceLastPuzzleOpen <= timeFromPuzzleStart && remainingTimeForAudioAd > linearDifference) {
                        blockAudioAd("puzzle_open_cooldown", "" + remainingTimeForAudioAd)
                    }

                    Logger2.instance.d("Audio:","AudioController: canShowSelroRel 8")

                    // check if the puzzle level has less left words count or not
                    val puzzleClearWordsCount = AdmonMediation.instance.applicationData.puzzleClearThresholdStatus
                    if (puzzleClearWordsCount) {
                        blockAudioAd("puzzle_left_words", "")
                    }

                    Logger2.instance.d("Audio:","AudioController: canShowSelroRel 9")

                    // check the max ads criteria is satisfied for the current puzzle or not
                    val drasaNoData1 = AdmonMediation.instance.drasaNo.drasaNoData!!
                    // Counts ads on the current puzzle, which afterAudioAdView increments and
                    // resetSelroRelParams sets back to 0.
                    if (drasaNoData1.numAudioSeenOnAPuzzle >= audioFeatureController.audioSurfacing.maxSelroRelLimit) {
                        blockAudioAd("audio_ads_seen_limit", "" + drasaNoData1.numAudioSeenOnAPuzzle)
                    }

                    Logger2.instance.d("Audio:","AudioController: canShowSelroRel 10")

                    // check if Ad is available or not
                    if (!isAnyAdAvailable()) {
                        blockAudioAd("ad_not_available", "")
                    }

                    Logger2.instance.d("Audio:","AudioController: canShowSelroRel 11")

                    // Reached only when no check called blockAudioAd. audioAdInProgress is set
                    // before scheduling so that routine runs during the countdown do nothing.
                    if (canShowSelroRel) {

                        audioAdCanceledByUser = false
                        audioAdInProgress = true

                        // A countdown of 0 or less shows no toaster, but the show is still
                        // scheduled.
                        if (audioFeatureController.audioSurfacing.audioCountdownTime > 0) {
                            AdmonMediation.instance.drasaNoListeners!!.showAudioAdToasterOnStart(audioFeatureController.audioSurfacing.audioCountdownTime, logoPosition)
                        }

                        if (!audioAdCanceledByUser) {
                            // Fires after the countdown plus 500; a countdown of 3 gives 3500.
                            // Cancellation and the screen are checked again at that point because
                            // both can change during the countdown.
                            TaskScheduler.scheduleTask({

                                if (!audioAdCanceledByUser) {

                                    if (isOnAudioTriggerScreen()) {

                                        AdmonMediation.instance.drasaNo.trackAd("ad_trigger", "" + AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle, "success", "", "")

                                        updateUiVariants()

                                        // "skipped" is cleared so that the watchdog below can tell
                                        // whether showBestAd actually started a placement.
                                        if (placementNamePlaying == "skipped") {
                                            placementNamePlaying = ""
                                        }

                                        showBestAd()

                                        // Watchdog: if no placement name is set 5000 after the
                                        // show request, it sends "view_fail" tracking and frees
                                        // audioAdInProgress so later checks can run again.
                                        TaskScheduler.scheduleTask(
                                            {

                                                if (placementNamePlaying.isEmpty()) {

                                                    canShowSelroRel = true
                                                    audioAdInProgress = false

                                                    AdmonMediation.instance.drasaNo.trackAd("view_fail", "" + AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle, "true", "", "")
                                                }
                                            },
                                            5000,
                                            ViewFailErrorHandler.instance
                                        )


                                    } else {

                                        // Leaving the trigger screen during the countdown counts
                                        // as an opt-out. Setting the close time here makes the
                                        // audio cooldown start from this moment.
                                        audioAdCanceledByUser = false
                                        audioAdInProgress = false
                                        AdmonMediation.instance.applicationData.setLastAudioViewTime()
                                        AdmonMediation.instance.applicationData.setLastAudioCloseTime()

                                        AdmonMediation.instance.drasaNo.trackAd(
                                            "ad_trigger",
                                            "" + AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
                                            "fail",
                                            "user_opt_out",
                                            ""
                                        )
                                    }
                                } else {

                                    // A user cancel during the countdown is handled the same way:
                                    // the state is reset, both times are set, and "user_opt_out"
                                    // is tracked.
                                    audioAdCanceledByUser = false
                                    audioAdInProgress = false

                                    AdmonMediation.instance.applicationData.setLastAudioViewTime()
                                    AdmonMediation.instance.applicationData.setLastAudioCloseTime()

                                    AdmonMediation.instance.drasaNo.trackAd(
                                        "ad_trigger",
                                        "" + AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
                                        "fail",
                                        "user_opt_out",
                                        ""
                                    )
                                }
                            }, (audioFeatureController.audioSurfacing.audioCountdownTime * 1000).toLong() + 500, AudioShowErrorHandler.instance)
                        } else {

                            audioAdCanceledByUser = false
                            audioAdInProgress = false

                            AdmonMediation.instance.applicationData.setLastAudioViewTime()
                            AdmonMediation.instance.applicationData.setLastAudioCloseTime()

                            AdmonMediation.instance.drasaNo.trackAd(
                                "ad_trigger",
                                "" + AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
                                "fail",
                                "user_opt_out",
                                ""
                            )
                        }

                    } else {

                        Logger2.instance.d("Audio:", "AudioController: can't show audio ad")

                        // In detailed mode any change to a non-empty mask is tracked. Example:
                        // going from 0b0110 to 0b0010 is tracked here.
                        if (audioFeatureController.audioSurfacing.detailedTrackingSwitch == 1) {
                            if (previousBlockReasons != blockReasons && blockReasons != 0) {
                                trackAudioAdFailure()
                                return
                            }
                        }

                        // In other cases tracking happens only when the lowest-index reason
                        // changes. Going from 0b0110 to 0b0010 keeps index 1 and is skipped, while
                        // 0b0001 moves to index 0 and is tracked. A failure with an empty mask
                        // gives -1, which equals an earlier empty mask, so it is skipped.
                        if (lowestSetBitIndex(previousBlockReasons) == lowestSetBitIndex(blockReasons)) return

                        trackAudioAdFailure()
                    }
                }
            }

        }
    }

    /**
     * Local state is reset at once, while the game callbacks run 1000 later. The close time set
     * here is the one the audio_ad_cooldown check reads.
     */
    fun afterAudioAdClose() {

        TaskScheduler.scheduleTask({

            AdmonMediation.instance.drasaNoListeners!!.onAudioAdClosed()

            if (audioFeatureController.audioSurfacing.audioCountdownTime > 0) {
                AdmonMediation.instance.drasaNoListeners!!.showAudioAdToasterOnEnd(logoPosition)
            }

        }, 1000, AudioCloseErrorHandler.instance)

        audioAdInProgress = false

        AdmonMediation.instance.applicationData.setLastAudioCloseTime()

        // A "skipped" name is left as it is so that evaluateShowConditions still treats it as not
        // playing until the next show clears it.
        if (placementNamePlaying != "skipped") {
            setPlacementNamePlaying("")
        }
    }

    /**
     * Each of these handlers is passed to TaskScheduler and only logs the exception; the single
     * instance in its companion is reused for every call.
     */
    private class AudioCloseErrorHandler : (Exception) -> Unit {

        override fun invoke(exception: Exception) {

            Logger2.instance.e("Audio:", "Could not schedule audio ads close callback to game", exception)
        }

        companion object {
            val instance: AudioCloseErrorHandler = AudioCloseErrorHandler()
        }
    }

    private class ViewFailErrorHandler : (Exception) -> Unit {

        override fun invoke(exception: Exception) {

            Logger2.instance.e("Audio:", "Could not schedule audio ads view fail", exception)
        }

        companion object {
            val instance: ViewFailErrorHandler = ViewFailErrorHandler()
        }
    }

    private class AudioShowErrorHandler : (Exception) -> Unit {

        override fun invoke(exception: Exception) {

            Logger2.instance.e("Audio:", "Could not schedule audio ads show", exception)
        }

        companion object {
            val instance: AudioShowErrorHandler = AudioShowErrorHandler()
        }
    }

    private class HandleViewFailErrorHandler : (Exception) -> Unit {

        override fun invoke(exception: Exception) {

            Logger2.instance.e("Audio:", "Could not schedule audio ads handle view fail", exception)
        }

        companion object {
            val instance: HandleViewFailErrorHandler = HandleViewFailErrorHandler()
        }
    }

    private class RoutineCheckErrorHandler : (Exception) -> Unit {

        override fun invoke(exception: Exception) {

            Logger2.instance.e("Audio:", "Could not schedule audio ads check after every 10 seconds", exception)
        }

        companion object {
            val instance: RoutineCheckErrorHandler = RoutineCheckErrorHandler()
        }
    }

    fun afterAudioAdView() {

        // The per-puzzle count makes the gap check pass for the rest of this puzzle. The gap
        // counts down through resetSelroRelParams.
        val drasaNoData = AdmonMediation.instance.drasaNo.drasaNoData!!
        drasaNoData.numAudioSeenOnAPuzzle = drasaNoData.numAudioSeenOnAPuzzle + 1
        // Example: an audioPuzzleGap of 2 stores 3 here; resetSelroRelParams turns this into 2 on
        // the next puzzle.
        drasaNoData.audioAdPuzzleGap = audioFeatureController.audioSurfacing.audioPuzzleGap + 1

        AdmonMediation.instance.applicationData.setLastAudioViewTime()

        AdmonMediation.instance.drasaNoListeners!!.onAudioAdDisplayed()
    }

    /**
     * Retries only when the retry switch is 1 and a volume-checked show is pending. The EvtaVio
     * retry switch picks the network, and if that network has nothing available, handleViewFail
     * runs with no delay.
     */
    fun checkAndRetryOnViewFail() {

        if (audioFeatureController.audioMediatedLayer.getRetryOnLoadFailSwitch() == 1 && showAdPending) {

            showAdPending = false

            if (audioFeatureController.audioMediatedLayer.getEvtaVioRetrySwitch() == 1) {

                Logger2.instance.d("Audio:", "AudioController: checkAndRetryOnViewFail: retrying for EvtaVio")

                if (evtaVioController.isAdAvailable()) {
                    evtaVioController.showAd()
                } else {
                    handleViewFail(0, "evtavio", "retry", false)
                }

            } else {

                Logger2.instance.d("Audio:", "AudioController: checkAndRetryOnViewFail: retrying for Oblatec")

                if (oblatecController.isAdAvailable()) {
                    oblatecController.showAd()
                } else {
                    handleViewFail(0, "oblatec", "retry", true)
                }
            }

        } else {
            handleViewFail(0, "oblatec", "retry", false)
        }
    }


    /**
     * Delegates to the feature controller without changing the data.
     */
    fun getSessionData(data: JsonObject): JsonObject {

        return audioFeatureController.getSessionData(data)
    }

    /**
     * When the UID token has to be awaited, consent is only stored and updateAdsEligibility is not
     * called here, so the routine check is not started by this call.
     */
    fun initialize(hasConsent: Boolean) {

        Logger2.instance.d("Audio:", "AudioController: initialize")

        audioFeatureController.initialize()

        val shouldWait = AdmonMediation.instance.featureController.uidIntegration.shouldWaitForUidToken()

        if (shouldWait) {
            consentStatus = hasConsent
            isOblatecSdkInitPending = true
        } else {
            updateAdsEligibility(hasConsent)
        }
    }

    /**
     * The parameter, not the consentStatus property, decides between grant and revoke.
     */
    fun updateAdsEligibility(consentStatus: Boolean) {

        // Returns before applying consent and before scheduling the routine check, so an
        // ineligible user never gets periodic checks from this call.
        if (!audioFeatureController.getAudioSurfacingEligibility()) {
            selroRelEligibility = false
            return
        }

        selroRelEligibility = true

        if (consentStatus) {
            grantConsent()
        } else {
            revokeConsent()
        }

        // If it's the first session of the day, reset the audio ads gap and puzzle seen counters
        if (AdmonMediation.instance.applicationData.firstSessionOfTheDay) {
            // On the first session of the day, any pending puzzle gap and the per-puzzle count are
            // cleared, so the gap check does not block.
            val drasaNoData = AdmonMediation.instance.drasaNo.drasaNoData!!
            drasaNoData.audioAdPuzzleGap = 0
            drasaNoData.numAudioSeenOnAPuzzle = 0
        }

        // now check if audio mediation layer is enabled or not
        if (audioFeatureController.getAudioMediatedLayerEligibility()) {

            // we need to initialise oblatec sdk or not
            if (audioFeatureController.audioMediatedLayer.getDrasaNoOblatecSDKInitSwitch()) {

                // Oblatec eligibility is updated in both branches; only EvtaVio initialisation
                // depends on the mediated layer and its switch.
                oblatecController.updateOblatecAdsEligibility(audioFeatureController.getAudioSurfacingEligibility(), audioFeatureController.audioSurfacing.selroRelUIVariant)
            }

            // we need to initialise evtavio sdk or not
            if (audioFeatureController.audioMediatedLayer.getDrasaNoEvtaVioSDKInitSwitch()) {

                evtaVioController.initialiseEvtaVioSDK()
            }

        } else {

            // if audio mediation layer is not enabled then simply update oblatec availability
            oblatecController.updateOblatecAdsEligibility(audioFeatureController.getAudioSurfacingEligibility(), audioFeatureController.audioSurfacing.selroRelUIVariant)
        }

        // Scheduled last, so the first check runs with consent and network setup already
        // requested.
        scheduleRoutineCheck()
    }

    /**
     * Both controllers receive the same logoPosition computed in the last evaluation.
     */
    private fun updateUiVariants() {

        evtaVioController.updateUiVariant(logoPosition)
        oblatecController.updateUiVariant(logoPosition)
    }

    private fun showBestAd() {

        // While paused nothing is shown, not even the Oblatec fallback at the end; the 5000
        // watchdog then reports a view failure.
        if (AdmonMediation.instance.applicationData.appPause) return

        try {

            if (audioFeatureController.getAudioMediatedLayerEligibility()) {

                val userSoundVolume = DeviceMemory.instance.deviceVolumePercentage

                try {

                    // Values are joined with "@" in the order EvtaVio then Oblatec, for example
                    // "true@false", while the CPM string puts Oblatec first.
                    val adAvailability = "${evtaVioController.isAdAvailable()}@${oblatecController.isAdAvailable()}"
                    val soundPercentage = "" + userSoundVolume
                    val expectedCpmInfo = "${oblatecController.getExpectedCpm()}@${evtaVioController.availableCPM}"

                    AdmonMediation.instance.drasaNo.trackAd("show_audio_cpm", adAvailability, soundPercentage, "oblatec@evtavio", expectedCpmInfo)
                } catch (e1: Exception) {

                    Logger2.instance.e("Audio:", "AudioController: exception while firing show audio cpn tracking", e1)
                }

                // At or below the volume limit, this branch is skipped and Oblatec is shown directly
                // at the end.
                if (userSoundVolume > audioFeatureController.audioMediatedLayer.getDrasaNoSoundCheckLimit()) {
                    // Marks a retry as allowed before either network is asked to show.
                    showAdPending = true

                    val amCpm = evtaVioController.availableCPM

                    Logger2.instance.d("Audio:", "AudioController: showAd cpm comparison: $amCpm ${oblatecController.getExpectedCpm()} ${audioFeatureController.audioMediatedLayer.getMinCpmEvtaVio()}")

                    // EvtaVio is preferred when its CPM beats the lower of Oblatec's expected CPM
                    // and the EvtaVio minimum. For example, with Oblatec at 1.5, a minimum of 2.0
                    // and EvtaVio at 1.8, EvtaVio goes first.
                    if (amCpm > min(oblatecController.getExpectedCpm(), audioFeatureController.audioMediatedLayer.getMinCpmEvtaVio())) {

                        // If neither network is available, nothing is shown and the return below
                        // still skips the Oblatec fallback.
                        if (evtaVioController.isAdAvailable()) {
                            evtaVioController.showAd()
                        } else if (oblatecController.isAdAvailable()) {
                            oblatecController.showAd()
                        }

                    } else {

                        if (oblatecController.isAdAvailable()) {
                            oblatecController.showAd()

                        } else if (evtaVioController.isAdAvailable()) {
                            evtaVioController.showAd()
                        }
                    }

                    return
                }
            }
        } catch (e1: Exception) {

            Logger2.instance.e("Audio:", "AudioController: exception while calculating tracking priority", e1)
        }

        // Reached when the mediated layer is off, when volume is too low, or after an exception.
        // Oblatec is then the only network tried.
        oblatecController.showAd()
    }

    /**
     * Closes the ad of the named network and then sends "ad_force_close" with the time since the
     * last audio view. The tracking is sent even when the name matches no network or is "inmobi",
     * for which there is no close action.
     */
    fun forceCloseCurrentAd() {


        when (placementNamePlaying) {

            "evtavio" -> {
                evtaVioController.forceCloseAd()
            }

            "oblatec" -> {
                oblatecController.forceCloseAd()
            }

            "inmobi" -> {

            }

            else -> {
                Logger2.instance.d("Audio:", "AudioController: forceCloseAd: no case match found: $placementNamePlaying")
            }
        }

        val elapsedTime = AdmonAdUtils.currentTimestamp - AdmonMediation.instance.applicationData.lastAudioViewTime

        AdmonMediation.instance.drasaNo.trackAd(
            "ad_force_close",
            "" + AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
            "" + elapsedTime,
            "",
            ""
        )
    }

    fun setIsAudioAdCanceledByUser() {
        audioAdCanceledByUser = true
    }

    /**
     * Positions are updated before the playing check, so they are ready for the next evaluation
     * even when no ad is playing. A fallback of -1 keeps the old value unless fallbackSwitch gives
     * one.
     */
    fun onScreenChange(defaultPosition: Int, fallbackPosition: Int) {

        defaultLogoPosition = defaultPosition

        if (fallbackPosition != -1) {
            fallbackLogoPosition = fallbackPosition
        } else if (audioFeatureController.audioSurfacing.fallbackSwitch != -1) {
            fallbackLogoPosition = audioFeatureController.audioSurfacing.fallbackSwitch
        }


        // If no audio ad placement is playing there is nothing to close
        if (placementNamePlaying.isEmpty() || placementNamePlaying == "skipped") {
            // With nothing playing, the in-progress flag is cleared, which also frees a show that
            // is still in its countdown.
            audioAdInProgress = false
            return
        }

        val tempScreen = AdmonMediation.instance.applicationData.screen
        val isPopup = AdmonMediation.instance.applicationData.popup

        // before closing audio ads check if current screen is also an audio trigger screen or the user has navigated to a continue screen or not
        val isCurrentTriggerScreen = AdmonMediation.instance.admonConfig.audioTriggerScreens.any { tS -> tS.contains(tempScreen) }

        // the screen switch values decide how screen and popup changes affect a playing audio ad
        val screenSwitchValues = audioFeatureController.audioSurfacing.screenSwitch

        // check if we need to close audio ads on any screen navigation
        if (screenSwitchValues.isNotEmpty() && !isPopup) {

            // The first value applies to screen changes: 0 closes the ad off trigger screens, and
            // 1 also lets it continue on the configured continue screens. Any other value never
            // closes it.
            when (screenSwitchValues[0]) {

                0 -> {
                    if (!isCurrentTriggerScreen) {
                        forceCloseCurrentAd()
                    }
                }

                1 -> {

                    val isContinueScreen = isCurrentTriggerScreen || AdmonMediation.instance.admonConfig.audioContinueScreens.any { cS -> cS.contains(tempScreen) }

                    if (!isContinueScreen) {
                        forceCloseCurrentAd()
                    }
                }
            }
        }

        // check if we need to close audio ads on any popup change
        if (screenSwitchValues.size > 1 && isPopup) {

            // The second value applies to popups: 0 closes the ad off trigger screens, and 1 also
            // closes it on popups listed as discontinue popups.
            when (screenSwitchValues[1]) {

                0 -> {

                    if (!isCurrentTriggerScreen) {
                        forceCloseCurrentAd()
                    }
                }

                1 -> {

                    if (!isCurrentTriggerScreen || AdmonMediation.instance.admonConfig.audioDiscontinuePopups.any { disPop -> disPop.contains(tempScreen) }) {
                        forceCloseCurrentAd()
                    }
                }
            }
        }
    }


    /**
     * Updates only the fallback position, with the same -1 rule as onScreenChange.
     */
    fun onWordClear(fallbackPosition: Int) {

        if (fallbackPosition != -1) {
            fallbackLogoPosition = fallbackPosition
        } else if (audioFeatureController.audioSurfacing.fallbackSwitch != -1) {
            fallbackLogoPosition = audioFeatureController.audioSurfacing.fallbackSwitch
        }
    }

    /**
     * Revenue tracking happens for every network before the Oblatec-only forwarding below.
     */
    fun onAudioImpressionReceived(networkName: String, placementId: String, adType: String, sessionId: String, revenue: Double) {

        AdmonMediation.instance.drasaNo.trackILRDWithNetwork(networkName, placementId, adType, sessionId, revenue)

        // Only Oblatec impressions are passed on to the feature controller. All networks get
        // impression-level revenue tracking.
        if (networkName == "oblatec") {
            AdmonMediation.instance.featureController.onAudioImpressionReceived("oblatec", revenue, 2)
        }
    }

    private fun getFinalLogoPosition(): Int {

        if (!isOnAudioTriggerScreen()) {
            Logger2.instance.d("Audio:", "AudioController: getFinalLogoPosition: can't show audio ad on this screen")
            return -1
        }

        val surfacedPosition = audioFeatureController.audioSurfacing.selroRelUIVariant

        val gameSpecificUi = GameSpecificConfig.audioAdUi()

        // If the configured UI variant is one of the positions listed by the game then show audio ad at that position
        if (gameSpecificUi.split(":").contains(surfacedPosition.toString())) {
            Logger2.instance.d("Audio:", "AudioController: getFinalLogoPosition: ui switch value matches with game UI list")
            return surfacedPosition
        }

        // Otherwise use the default position given by the game for this screen, if present
        if (defaultLogoPosition != -1) {
            Logger2.instance.d("Audio:", "AudioController: getFinalLogoPosition: default position is available")
            return defaultLogoPosition
        }

        // No default position, so the ad can only be shown if the grid cell overlap check is on
        if (audioFeatureController.audioSurfacing.gridCellOverlapSwitch == 0) {
            Logger2.instance.d("Audio:", "AudioController: getFinalLogoPosition: grid call overlap check is off")
            return -1
        }

        // The overlap check is on, so use the fallback logo position given by the game
        return fallbackLogoPosition
    }

    /**
     * Read straight from the mediated layer settings.
     */
    fun getDestroyCount(): Int {
        return audioFeatureController.audioMediatedLayer.getDrasaNoDestroyCount()
    }

    /**
     * Setting a real network name while the app is paused goes through the background path at
     * once, which cancels the routine check and may force close the ad.
     */
    fun setPlacementNamePlaying(value: String) {
        this.placementNamePlaying = value

        if (this.placementNamePlaying.isEmpty() || this.placementNamePlaying == "skipped") {

            audioAdInProgress = false

        } else {

            if (AdmonMediation.instance.applicationData.appPause) {
                handleActivityState(false)
            }
        }
    }

    /**
     * Called per puzzle: it drops the game's logo positions and counts the gap down. Example: a
     * gap of 3 set by afterAudioAdView becomes 2, then 1, then 0 on the next puzzles, so with an
     * audioPuzzleGap of 2 the first two puzzles after the ad are blocked.
     */
    fun resetSelroRelParams() {

        defaultLogoPosition = -1
        fallbackLogoPosition = -1

        val drasaNoData = AdmonMediation.instance.drasaNo.drasaNoData!!

        var temp = drasaNoData.audioAdPuzzleGap

        // reset the audio ads seen on a puzzle counter
        drasaNoData.numAudioSeenOnAPuzzle = 0

        if (temp > 0) {
            drasaNoData.audioAdPuzzleGap = --temp
        } else {
            drasaNoData.audioAdPuzzleGap = 0
        }
    }


    /**
     * The foreground state starts or stops the repeating check before any ad handling, so the
     * check runs only while the app is in front.
     */
    fun handleActivityState(isInForeground: Boolean) {

        if (isInForeground) {

            scheduleRoutineCheck()

        } else {

            cancelRoutineCheck()
        }

        // if a given placement is currently playing and the app goes into the background then simply force close the placement
        if (!isInForeground && AdmonMediation.instance.mediation.isPlacementPlaying()) {
            // Going to the background with a placement playing force closes it and returns, so the
            // per-network handlers are not told in that case.
            forceCloseCurrentAd()
            return
        }

        // Since we have handled all the generic cases above, now we will handle the ad placement specific cases
        if (audioFeatureController.getAudioMediatedLayerEligibility()) {

            // With the mediated layer, either network's handler may be told; without it, only
            // Oblatec is.
            if (placementNamePlaying == "evtavio") {

                evtaVioController.handleActivityState(isInForeground)

            } else if (placementNamePlaying == "oblatec") {

                oblatecController.handleActivityState(isInForeground)
            }

        } else if (placementNamePlaying == "oblatec"){

            oblatecController.handleActivityState(isInForeground)
        }
    }

    /**
     * EvtaVio counts only when the volume is above the limit. Example: at volume 40 with a limit
     * of 50, the result depends on Oblatec alone. On an exception or without the mediated layer,
     * Oblatec alone decides.
     */
    fun isAnyAdAvailable(): Boolean {


        try {

            if (audioFeatureController.getAudioMediatedLayerEligibility()) {

                val userSoundVolume = DeviceMemory.instance.deviceVolumePercentage

                Logger2.instance.d("Audio:", "AudioController: isAdAvailable device volume comparison: $userSoundVolume ${audioFeatureController.audioMediatedLayer.getDrasaNoSoundCheckLimit()}")

                // EvtaVio availability only counts if device volume is above the given limit
                return (userSoundVolume > audioFeatureController.audioMediatedLayer.getDrasaNoSoundCheckLimit() && evtaVioController.isAdAvailable()) || oblatecController.isAdAvailable()
            }

        } catch (e1: Exception) {
            Logger2.instance.e("Audio:", "AudioController: exception while checking ad availability", e1)
        }

        return oblatecController.isAdAvailable()
    }

    /**
     * EvtaVio consent changes only when the mediated layer is eligible, while Oblatec consent is
     * updated in every case; grantConsent follows the same rule.
     */
    fun revokeConsent() {

        Logger2.instance.d("Audio:", "AudioController: revokeConsent")

        if (audioFeatureController.getAudioMediatedLayerEligibility()) {
            evtaVioController.updateConsentStatus(false)
        }

        oblatecController.updateConsentStatus(false)
    }

    fun grantConsent() {

        Logger2.instance.d("Audio:", "AudioController: grantConsent")

        if (audioFeatureController.getAudioMediatedLayerEligibility()) {
            evtaVioController.updateConsentStatus(true)
        }

        oblatecController.updateConsentStatus(true)
    }

    /**
     * Acts only on the EvtaVio name, which destroys the Oblatec ad; any unknown name is logged.
     */
    fun forceDestroyAds(mediationName: String) {

        when (mediationName) {

            "evtavio" -> {

                // Naming EvtaVio destroys the Oblatec ad. The other known names do nothing.
                oblatecController.destroyAd(true)
            }

            "oblatec" -> {

            }

            "inmobi" -> {

            }

            else -> {
                Logger2.instance.d("Audio:", "AudioController: forceDestroyAds: no case match found: $mediationName")
            }
        }
    }
}
