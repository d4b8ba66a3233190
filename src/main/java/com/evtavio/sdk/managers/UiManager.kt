/*
 * Drives the on-screen controls of an audio ad: it binds the views supplied by an ad
 * configuration, shows or hides them as playback progresses, and wires their clicks to playback,
 * volume, report and clickthrough actions. The host calls prepareForAd to bind views and click
 * listeners, then playAd to record the ad; after that, callbacks registered on the playback and
 * pause managers show the unmute prompt and load the companion banner. Banner results fan out to
 * the onBannerDisplayed and onBannerContentDisplayed listener lists. onAdPlaybackCompleted hides
 * everything, and unsubscribeCallbacks detaches the manager callbacks.
 */
package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.evtavio.sdk.R
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.ReportAdConfiguration
import com.evtavio.sdk.data.models.RewardedBannerAdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IUiManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.BannerLoadResult
import com.evtavio.sdk.services.BannerLoaderService
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.URLUtils

import io.embrace.android.embracesdk.internal.instrumentation.bytecode.WebViewClientBytecodeEntrypoint

internal class UiManager(
    val context: Context,
    private val playbackManager: PlaybackManager,
    private val amDebug: IAMDebug,
    private val clickthroughManager: ClickthroughManager,
    private val adPauseManager: IAdPauseManager,
    private val sessionRepository: SessionRepository,
    private val volumeService: VolumeService,
    private val errorHandler: ErrorHandler,
    private val bannerLoader: BannerLoaderService = BannerLoaderService(
        context,
        errorHandler,
        clickthroughManager
    )
) : IUiManager {
    /**
     * Set only at the end of a successful prepareForAd and cleared on completion; reportAd refuses
     * to run while it is null, and the banner click listener passes it to the clickthrough
     * manager.
     */
    private var adUnitId: String? = null
    /**
     * Current ad, set by playAd. While it is null, the next initializeUiElements drops the stored
     * control references through clearAllViewElements.
     */
    private var audioAd: InternalAudioAd? = null
    private var bannerLeaderBoard: ViewGroup? = null
    private var bannerRectangle: ViewGroup? = null
    private var countdownText: TextView? = null
    private var reportButton: Button? = null
    private var infoIcon: ImageView? = null
    /**
     * Every listener receives, in order, whether banner content loaded, the banner container, the
     * ad, and the skip button, countdown text, progress bar, report button, info icon, mute button
     * and unmute button as they are bound at that moment.
     */
    override var onBannerDisplayed: MutableList<(Boolean, View?, InternalAudioAd, View?, TextView?, ProgressBar?, Button?, ImageView?, View?, View?) -> Unit> =
        mutableListOf()
    /**
     * Every listener receives the ad unit id, ad id, loaded flag, the bitmap shown (null when
     * loading failed) and the companion banner's clickthrough URL.
     */
    var onBannerContentDisplayed: MutableList<(String, String, Boolean, Bitmap?, String?) -> Unit> = mutableListOf()
    /**
     * setProgressBarMaxValue divides by this, so a value of 30000 gives a progress bar max of 500.
     */
    private val milliSecondsDivisor: Int = 60
    private var muteButton: View? = null
    private var raiseVolumeButton: View? = null
    private val rectangleFallbackDrawable = R.drawable.fallback_banner_rectangle
    private val leaderboardFallbackDrawable = R.drawable.fallback_banner_leaderboard
    private var skipButton: View? = null
    private var stopButton: View? = null
    private var unmutePrompt: View? = null
    private var unmuteButton: View? = null
    private var adProgressBar: ProgressBar? = null
    /**
     * Read lazily by the banner loader through a lambda, so the loader sees the value at the
     * moment it calls the lambda, including a completion that happens while the banner is still
     * loading.
     */
    private var adCompleted = false
    private var bannerSize: InternalBannerSize = InternalBannerSize.NO_BANNER
    private var skippable = false
    /**
     * Placeholder token in the session's report URL that reportAd replaces with the ad id.
     */
    private val adIdPrefix = "{{AD_ID}}"
    /**
     * Pause reasons are added and removed as playback changes, and each change re-evaluates
     * whether the unmute prompt should show.
     */
    private var onPauseReasonAdded: (PauseAdEnum) -> Unit = { _ ->
        updateUnmutePrompt()
    }

    private var onPauseReasonRemoved: (PauseAdEnum) -> Unit = {
        updateUnmutePrompt()
    }

    /**
     * Also records the banner size here, so onAdPlaybackStarted can pick a banner slot even if
     * playAd set a different value.
     */
    private var onAdReadyToPlay: (InternalAudioAd) -> Unit = {
        updateUnmutePrompt()
        bannerSize = it.bannerSize.toInternal()
    }

    /**
     * Chooses the banner slot from bannerSize; with NO_BANNER or any other size nothing is loaded
     * and no banner listeners fire.
     */
    var onAdPlaybackStarted: (InternalAudioAd) -> Unit = {
        when (bannerSize) {
            InternalBannerSize.MEDIUM_RECTANGLE -> {
                handleBanner(it, bannerRectangle, rectangleFallbackDrawable)
            }

            InternalBannerSize.MOBILE_LEADERBOARD -> {
                handleBanner(it, bannerLeaderBoard, leaderboardFallbackDrawable)
            }

            else -> {
                // no-op
            }
        }
    }

    private var onAdResume: () -> Unit = {
        hideUnmutePrompt()
    }

    /**
     * Property initializers and init blocks run in textual order, so this block must stay below
     * the callback fields or it would register nulls. The stored references are what
     * unsubscribeCallbacks removes, because lambdas compare by identity.
     */
    init {
        playbackManager.onAdResume.add(onAdResume)
        playbackManager.onAdPlaybackStarted.add(onAdPlaybackStarted)
        adPauseManager.onPauseReasonAdded.add(onPauseReasonAdded)
        adPauseManager.onPauseReasonRemoved.add(onPauseReasonRemoved)
        playbackManager.onAdReadyToPlay.add(onAdReadyToPlay)
    }

    /**
     * Drops control references only while no ad is current, so an initializeUiElements call made
     * during a live ad keeps the controls it already holds.
     */
    private fun clearAllViewElements() {
        if (audioAd == null) {
            skipButton = null
            muteButton = null
            unmuteButton = null
            raiseVolumeButton = null
            stopButton = null
            unmutePrompt = null
            countdownText = null
            adProgressBar = null
        }
    }

    /**
     * Always ends in notifyBannerDisplayed: loaded on success, not loaded with the fallback bitmap
     * on fallback, and not loaded with no bitmap on failure. After each outcome the info icon is
     * shown and the report button hidden.
     */
    private fun handleBanner(
        audioAd: InternalAudioAd,
        bannerView: ViewGroup?,
        fallbackDrawable: Int
    ) {
        bannerLoader.loadBanner(
            audioAd.creative.companionBanner,
            audioAd.adUnitId,
            bannerView,
            AppCompatResources.getDrawable(context, fallbackDrawable),
            { adCompleted },
            { result ->
                when (result) {
                    is BannerLoadResult.Success -> {
                        notifyBannerDisplayed(true, bannerView, audioAd, result.bitmap)
                        handleReportAdButtonsVisibility()
                    }
                    is BannerLoadResult.Fallback -> {
                        notifyBannerDisplayed(false, bannerView, audioAd, result.fallbackBitmap)
                        handleReportAdButtonsVisibility()
                    }
                    is BannerLoadResult.Failed -> {
                        amDebug.log("Banner loading failed: ${result.error}")
                        notifyBannerDisplayed(false, bannerView, audioAd, null)
                        handleReportAdButtonsVisibility()
                    }
                }
            }
        )
    }

    /**
     * Returns the report controls to their starting state: icon visible, button hidden.
     */
    private fun handleReportAdButtonsVisibility() {
        infoIcon?.let {
            toggleVisibility(it, true)
        }
        reportButton?.let {
            toggleVisibility(it, false)
        }
    }

    private fun hideCountdownTimer() {
        countdownText?.visibility = View.INVISIBLE
        adProgressBar?.visibility = View.INVISIBLE
    }

    private fun hideUnmutePrompt() {
        unmutePrompt?.visibility = View.GONE
        stopButton?.visibility = View.GONE
    }

    /**
     * Any size other than MOBILE_LEADERBOARD, NO_BANNER included, fills the rectangle slot. Both
     * slots become clickable but hidden; the leaderboard uses GONE and the rectangle INVISIBLE, so
     * only the rectangle keeps its layout space.
     */
    private fun initializeBanners(bannerSize: InternalBannerSize, imageView: ViewGroup?) {
        if (bannerSize == InternalBannerSize.MOBILE_LEADERBOARD) {
            bannerLeaderBoard = imageView
        } else {
            bannerRectangle = imageView
        }

        bannerLeaderBoard?.isClickable = true
        bannerLeaderBoard?.visibility = View.GONE

        bannerRectangle?.isClickable = true
        bannerRectangle?.visibility = View.INVISIBLE
    }

    /**
     * Listeners are attached only when both views are present. The !! is needed because smart
     * casts do not apply to mutable properties.
     */
    private fun initializeReportAd(
        reportAdConfiguration: ReportAdConfiguration?
    ) {
        infoIcon = reportAdConfiguration?.infoIcon
        reportButton = reportAdConfiguration?.reportAdButton

        if (reportButton != null && infoIcon != null) {
            setupComponentInteractions(
                reportButton = reportButton!!,
                infoIcon = infoIcon!!
            )
        }
    }

    /**
     * Rewarded configurations bind the unmute prompt, raise-volume and stop buttons but no skip,
     * mute or unmute buttons.
     */
    private fun initializeRewardedBannerUiElements(adConfiguration: RewardedBannerAdConfiguration) {
        countdownText = adConfiguration.countdownConfiguration.countdownText
        initializeBanners(
            adConfiguration.bannerConfiguration.bannerSize.toInternal(),
            adConfiguration.bannerConfiguration.bannerContainer
        )
        adProgressBar = adConfiguration.countdownConfiguration.timerFill

        unmutePrompt = adConfiguration.unmutePrompt.unmutePrompt
        raiseVolumeButton = adConfiguration.unmutePrompt.raiseVolumeButton
        stopButton = adConfiguration.unmutePrompt.stopAdButton
        unmutePrompt?.visibility = View.GONE
        stopButton?.visibility = View.GONE
    }

    /**
     * Skippable configurations bind skip, mute and unmute buttons but do not assign the unmute
     * prompt, raise-volume or stop buttons.
     */
    private fun initializeSkippableBannerUiElements(adConfiguration: SkippableBannerAdConfiguration) {
        countdownText = adConfiguration.countdownConfiguration.countdownText
        initializeBanners(
            adConfiguration.bannerConfiguration.bannerSize.toInternal(),
            adConfiguration.bannerConfiguration.bannerContainer
        )
        adProgressBar = adConfiguration.countdownConfiguration.timerFill

        skipButton = adConfiguration.skipButton
        muteButton = adConfiguration.muteButton
        unmuteButton = adConfiguration.unmuteButton

        unmutePrompt?.visibility = View.GONE
        skipButton?.visibility = View.GONE
        muteButton?.visibility = View.GONE
        unmuteButton?.visibility = View.GONE
    }

    /**
     * Listeners run before the click listener is replaced. The click handler uses the adUnitId
     * field, not the ad's own adUnitId.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun notifyBannerDisplayed(
        contentLoaded: Boolean,
        view: View?,
        audioAd: InternalAudioAd,
        bitmap: Bitmap? = null
    ) {
        onBannerDisplayed.forEach { callback ->
            callback(
                contentLoaded,
                view,
                audioAd,
                skipButton,
                countdownText,
                adProgressBar,
                reportButton,
                infoIcon,
                muteButton,
                unmuteButton
            )
        }
        onBannerContentDisplayed.forEach { callback ->
            callback(
                audioAd.adUnitId,
                audioAd.id,
                contentLoaded,
                bitmap,
                audioAd.creative.companionBanner?.clickthroughUrl
            )
        }
        // The clickthrough URL is only attached when the banner content actually loaded
        setupBannerClickThrough(
            view,
            if (contentLoaded) {
                audioAd.creative.companionBanner?.clickthroughUrl
            } else {
                null
            },
            adUnitId
        )
    }

    /**
     * Does nothing unless both an ad and an ad unit id are set. Example: with an adReportURL
     * containing {{AD_ID}} and ad id abc, every occurrence of the token becomes abc before the URL
     * opens.
     */
    private fun reportAd() {
        val adId = audioAd?.id ?: return
        adUnitId ?: return

        val reportUrl = sessionRepository.adReportURL.replace(adIdPrefix, adId)
        URLUtils.openURL(context, reportUrl)
    }

    /**
     * Hides the controls and removes banner click listeners, so a click left over from the
     * previous ad cannot open its clickthrough.
     */
    private fun resetStateForNewAd() {
        skipButton?.visibility = View.GONE
        muteButton?.visibility = View.GONE
        unmuteButton?.visibility = View.GONE
        reportButton?.visibility = View.GONE
        infoIcon?.visibility = View.GONE

        bannerRectangle?.setOnClickListener(null)
        bannerLeaderBoard?.setOnClickListener(null)
    }

    /**
     * Mute and unmute swap which button is visible after changing playback, so only one of them is
     * shown at a time.
     */
    private fun setMuteButtonClickListener() {
        muteButton?.setOnClickListener {
            playbackManager.muteAd()
            showUnmuteButton()
        }
    }

    private fun setSkipButtonClickListener() {
        skipButton?.setOnClickListener {
            playbackManager.skipAd()
        }
    }

    private fun setStopButtonClickListener() {
        stopButton?.setOnClickListener {
            playbackManager.cancelAd()
        }
    }

    /**
     * Raises the device volume to the current ad's volume threshold; with no current ad the click
     * does nothing.
     */
    private fun setTurnUpVolumeClickListener() {
        raiseVolumeButton?.setOnClickListener {
            audioAd?.let { volumeService.setMinVolume(it.features.playback.volumeThreshold) }
        }
    }

    private fun setUnmuteButtonClickListener() {
        unmuteButton?.setOnClickListener {
            playbackManager.unmuteAd()
            showMuteButton()
        }
    }

    private fun setupBannerClickThrough(
        bannerView: View?,
        clickthroughUrl: String?,
        adUnitId: String?
    ) {
        bannerView?.setOnClickListener {
            clickthroughManager.clickThrough(context, clickthroughUrl, adUnitId)
        }
    }

    /**
     * The info icon and report button toggle each other: tapping the icon reveals the button, and
     * tapping the button reports the ad and brings the icon back.
     */
    private fun setupComponentInteractions(reportButton: Button, infoIcon: ImageView) {
        infoIcon.setOnClickListener {
            toggleVisibility(infoIcon, false)
            toggleVisibility(reportButton, true)
        }

        reportButton.setOnClickListener {
            reportAd()
            toggleVisibility(reportButton, false)
            toggleVisibility(infoIcon, true)
        }
    }

    /**
     * Showing the countdown hides the skip, mute and unmute buttons with GONE, so they free their
     * layout space while the timer runs.
     */
    private fun showCountdownTimer() {
        countdownText?.visibility = View.VISIBLE
        adProgressBar?.visibility = View.VISIBLE

        skipButton?.visibility = View.GONE
        muteButton?.visibility = View.GONE
        unmuteButton?.visibility = View.GONE
    }

    /**
     * The stop button appears only for ads that are not skippable, as recorded by playAd.
     */
    private fun showUnmutePrompt() {
        unmutePrompt?.visibility = View.VISIBLE
        if (!skippable) {
            stopButton?.visibility = View.VISIBLE
        }
    }

    private fun toggleVisibility(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Checks in order: no ad hides the prompt, a standard ad hides it, and otherwise the prompt is
     * shown only while PhoneVolumeLowered is an active pause reason.
     */
    private fun updateUnmutePrompt() {
        if (playbackManager.audioAd == null) {
            hideUnmutePrompt()
            return
        }

        if (playbackManager.audioAd?.isStandard() == true) {
            hideUnmutePrompt()
            return
        }

        if (adPauseManager.hasPauseReason(PauseAdEnum.PhoneVolumeLowered)) {
            showUnmutePrompt()
        } else {
            hideUnmutePrompt()
        }
    }

    /**
     * Returning true from shouldOverrideUrlLoading stops the WebView from navigating itself; each
     * requested URL goes to the clickthrough manager instead.
     */
    class CustomWebViewClient(
        val clickthroughManager: ClickthroughManager,
        val context: Context,
        val adUnitId: String?,
    ) : WebViewClient() {

        /**
         * After each page load, runs a javascript: URL that sets a style property named
         * content-security-policy on the document body.
         */
        override fun onPageFinished(
            view: WebView?,
            url: String?
        ) {
            view?.loadUrl("javascript:document.body.style.setProperty('content-security-policy', \"default-src 'self' 'unsafe-inline'\");")
        }

        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
            super.onPageStarted(view, url, favicon)
            // Forwards the starting URL to the imported instrumentation entry point after the
            // default handling.
            WebViewClientBytecodeEntrypoint.onPageStarted(url)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            request?.url?.let { clickthroughManager.clickThrough(context, it.toString(), adUnitId) }

            return true
        }
    }

    /**
     * Both banner slots are cleared first, so only the slot chosen by the new configuration is
     * bound. Configurations of any other type bind no banner or controls, but the report controls
     * are still taken from the configuration.
     */
    override fun initializeUiElements(context: Context, configuration: AdConfiguration?) {
        bannerLeaderBoard = null
        bannerRectangle = null
        clearAllViewElements()

        when (configuration) {
            is SkippableBannerAdConfiguration -> {
                initializeSkippableBannerUiElements(configuration)
            }

            is RewardedBannerAdConfiguration -> {
                initializeRewardedBannerUiElements(configuration)
            }

        }
        initializeReportAd(
            reportAdConfiguration = configuration?.reportAdConfiguration
        )
    }

    /**
     * Sets adCompleted before hiding anything so a pending banner load can see it. Clearing
     * audioAd lets the next initializeUiElements drop the old control references.
     */
    fun onAdPlaybackCompleted() {
        adCompleted = true
        audioAd = null
        adUnitId = null
        unmutePrompt?.visibility = View.GONE
        countdownText?.visibility = View.GONE
        adProgressBar?.visibility = View.GONE
        skipButton?.visibility = View.GONE
        muteButton?.visibility = View.GONE
        unmuteButton?.visibility = View.GONE
        bannerLeaderBoard?.visibility = View.GONE
        bannerRectangle?.visibility = View.GONE
        stopButton?.visibility = View.GONE
        reportButton?.visibility = View.GONE
        infoIcon?.visibility = View.GONE
    }

    /**
     * Reset runs before the new ad is stored. A null ad gives NO_BANNER and not skippable, so
     * playback start loads no banner and the stop button may show.
     */
    fun playAd(audioAd: InternalAudioAd?) {
        resetStateForNewAd()
        this.audioAd = audioAd
        bannerSize = audioAd?.bannerSize?.toInternal() ?: InternalBannerSize.NO_BANNER
        skippable = audioAd?.isSkippable() == true
    }

    /**
     * Call before playAd: the click listeners read audioAd when clicked, and view binding needs
     * the configuration. If any step throws, adUnitId is left unchanged and the error is recorded
     * against whatever ad is current, possibly none.
     */
    fun prepareForAd(configuration: AdConfiguration?, adUnitId: String) {
        try {
            adCompleted = false

            initializeUiElements(context, configuration)

            setTurnUpVolumeClickListener()
            setSkipButtonClickListener()
            setMuteButtonClickListener()
            setUnmuteButtonClickListener()
            setStopButtonClickListener()

            this.adUnitId = adUnitId

        } catch (e: Exception) {
            amDebug.log("Failed to setup UI elements due to an invalid configuration.")
            errorHandler.recordError(
                UnknownError(
                    600,
                    "Failed to setup UI elements: ${e.message}"
                ),
                audioAd?.id
            )
        }
    }

    /**
     * Example: 30000 becomes a max of 500; with no progress bar bound nothing happens.
     */
    fun setProgressBarMaxValue(lng: Long) {
        adProgressBar?.max = (lng / milliSecondsDivisor).toInt()
    }

    /**
     * Skip, mute and unmute use INVISIBLE, unlike the countdown path, so the layout keeps their
     * space when they swap.
     */
    fun showMuteButton() {
        hideCountdownTimer()

        skipButton?.visibility = View.INVISIBLE
        unmuteButton?.visibility = View.INVISIBLE
        muteButton?.visibility = View.VISIBLE
    }

    fun showSkipButton() {
        hideCountdownTimer()

        unmuteButton?.visibility = View.INVISIBLE
        muteButton?.visibility = View.INVISIBLE
        skipButton?.visibility = View.VISIBLE
    }

    fun showUnmuteButton() {
        hideCountdownTimer()

        skipButton?.visibility = View.INVISIBLE
        muteButton?.visibility = View.INVISIBLE
        unmuteButton?.visibility = View.VISIBLE
    }

    /**
     * Removes the same lambda instances registered in init; after this the instance no longer
     * reacts to playback or pause changes.
     */
    fun unsubscribeCallbacks() {
        playbackManager.onAdResume.remove(onAdResume)
        playbackManager.onAdPlaybackStarted.remove(onAdPlaybackStarted)
        adPauseManager.onPauseReasonAdded.remove(onPauseReasonAdded)
        adPauseManager.onPauseReasonRemoved.remove(onPauseReasonRemoved)
        playbackManager.onAdReadyToPlay.remove(onAdReadyToPlay)
    }

    /**
     * The first tick after the countdown was hidden makes it visible again and hides the buttons;
     * the text is the raw number passed in.
     */
    fun updateCountdownFromTimer(timeRemaining: Long) {
        if (countdownText?.visibility != View.VISIBLE) showCountdownTimer()
        countdownText?.text = timeRemaining.toString()
    }

    /**
     * Scales a 0 to 100 percentage to the bar's max. Example: max 500 and 50 percent gives 50 ×
     * 500 / 100 = 250. With no bar bound the max falls back to 0 and the assignment is skipped.
     */
    fun updateProgressFromTimer(progressPercentage: Float) {
        adProgressBar?.progress = ((progressPercentage * (adProgressBar?.max ?: 0)) / 100.0f).toInt()
    }
}
