/*
 * Builds every SDK service and manager in a fixed order, keeps them as one process-wide object,
 * and passes ad requests, playback control, status queries and outgoing-signal settings on to
 * them. Construction runs initialize from init, and any exception there is turned into a FAILED
 * initialization callback plus a recorded error instead of a thrown error. getInstance creates at
 * most one object under a lock, and release drops subscriptions and clears that object so the next
 * getInstance builds a new one. The pause manager is shared state: pauseAd and pauseLifeCycle add
 * pause reasons, the resume methods remove them, and getAdStatus reads them.
 */
package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.Handler

import com.evtavio.sdk.EvtavioConfig
import com.evtavio.sdk.data.callbacks.AdEcpm
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.managers.IExoPlayerView
import com.evtavio.sdk.interfaces.managers.IOutGoingSignalsGranularControlManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IPermissionUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.AdRequestCoordinator
import com.evtavio.sdk.services.AdStorageService
import com.evtavio.sdk.services.FrequencyCapService
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.ErrorHandlerFactory
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.services.openmeasurement.OpenMeasurementService
import com.evtavio.sdk.utility.AdvertisingIdUtility
import com.evtavio.sdk.utility.AudioFocusRequestBuilderWrapper
import com.evtavio.sdk.utility.EvtavioAdvertisingIdClient
import com.evtavio.sdk.utility.DefaultExoPlayerBuilderWrapper
import com.evtavio.sdk.utility.DeveloperUtility
import com.evtavio.sdk.utility.DeviceUtility
import com.evtavio.sdk.utility.InternetCheckService
import com.evtavio.sdk.utility.InternetCheckServiceImpl
import com.evtavio.sdk.utility.LifecycleOwnerWrapperImpl
import com.evtavio.sdk.utility.MediaItemImp
import com.evtavio.sdk.utility.RegulatoryService
import com.evtavio.sdk.utility.SharedPreferencesUtility

/**
 * Default constructor arguments are evaluated in declaration order, so the default errorHandler
 * receives the sessionRepository resolved just above it, whether that was passed in or built from
 * sharedPreferencesUtility.
 */
internal class EvtavioPluginManager(
    private val context: Context,
    private val exoPlayerView: IExoPlayerView,
    private val handler: Handler,
    private val amDebug: IAMDebug,
    private val permissionUtility: IPermissionUtility,
    private val backgroundModeEnabled: Boolean,
    private val regulatoryService: IRegulatoryService,
    private val pauseManager: IAdPauseManager,
    private val deviceId: String,
    private val networkModule: NetworkModule,
    private val sdkVersion: String,
    private val evtavioSettings: EvtavioSettings,
    private val advertisingIdUtility: IAdvertisingIdUtility,
    private val sharedPreferencesUtility: SharedPreferencesUtility,
    private val config: EvtavioConfig?,
    private val internetCheckService: InternetCheckService = InternetCheckServiceImpl(context),
    private val sessionRepository: SessionRepository = SessionRepository(sharedPreferencesUtility),
    private val errorHandler: ErrorHandler = ErrorHandlerFactory(
        amDebug,
        evtavioSettings,
        networkModule,
        sessionRepository,
        context.packageName
    ).create(),
) {
    /**
     * Every lateinit field is assigned only inside initialize. If initialize throws, only
     * callbackManager is set, by the init catch block. Any later call that reads a field left
     * unassigned then throws UninitializedPropertyAccessException.
     */
    private lateinit var adRequestCoordinator: AdRequestCoordinator
    private lateinit var deviceManager: DeviceManager
    private lateinit var playbackManager: PlaybackManager
    private lateinit var adStorageService: AdStorageService
    private lateinit var adUiManager: UiManager
    private lateinit var frequencyCapService: FrequencyCapService
    private lateinit var volumeService: VolumeService
    private lateinit var sessionBuilder: SessionRequestBuilder
    private lateinit var clickthroughManager: ClickthroughManager
    private lateinit var trackingEventManager: TrackingEventManager
    private lateinit var deviceUtility: IDeviceUtility
    private lateinit var callbackManager: CallbackManager
    private lateinit var locationManager: EvtavioLocationManager
    private lateinit var adManager: AdManager
    private lateinit var granularControlManager: IOutGoingSignalsGranularControlManager
    private lateinit var cacheManger: AdCachingManager
    private lateinit var adRetrievalService: AdRetrievalService
    private lateinit var openMeasurementManager: OpenMeasurementManager

    private lateinit var developerUtility: DeveloperUtility

    /**
     * Read on each requestAndPlayAd call. AdCachingManager receives it once as a Boolean value
     * when it is constructed, so later setForceTestAds calls do not reach that manager.
     */
    private var isTestAds: Boolean = false

    /**
     * The constructor never throws for failures inside initialize. The caller learns about them
     * only through the FAILED callback and the error handler.
     */
    init {
        try {
            this.initialize()
        } catch (e: Exception) {
            amDebug.log("[ERROR] Failed to initialize sdk: ${e.message}")
            // Built with null managers because the ones created in initialize may not exist at
            // this point. This still lets the failure status reach callbacks.
            callbackManager =
                CallbackManager(
                    amDebug = amDebug,
                    playbackManager = null,
                    adManager = null,
                    evtavioSettings = evtavioSettings,
                    clickthroughManager = null,
                    adUiManager = null
                )
            callbackManager.fireOnSDKInitializedCallback(InitializationStatus.FAILED)
            errorHandler.recordError(UnknownError(message = "Failed to initialize sdk: ${e.message}"))
        }
    }

    /**
     * Each option is applied only when both config and that field are non-null, so an absent field
     * leaves the current setting alone. Order matters here: with sendGeoLocation = true and
     * onlySendContextualSignals = true, the first setter turns contextual-only off, then the
     * second turns it back on and sets geolocation to false. Contextual-only therefore wins.
     */
    private fun applyConfig(config: EvtavioConfig?) {
        config?.forceTestAds?.let {
            setForceTestAds(it)
        }

        config?.sendGeoLocation?.let {
            setSendGeoLocation(it)
        }

        config?.sendAdvertisingId?.let {
            setSendAdvertisingId(it)
        }

        config?.sendAndroidIdAsAFallback?.let {
            setSendAndroidIdAsAFallback(it)
        }

        config?.doNotSendAnyDeviceIdsForNonConsentedUsers?.let {
            setDoNotSendAnyDeviceIdsForNonConsentedUsers(it)
        }

        config?.onlySendContextualSignals?.let {
            setOnlySendContextualSignals(it)
        }

        config?.sendConsentStrings?.let {
            setSendConsentStrings(it)
        }
    }

    /**
     * Creates a new advertising id client on each call and subscribes the coordinator and the
     * session builder to it before starting it. Both lateinit fields must already be assigned, or
     * this throws.
     */
    private fun determineAdvertisingInfo() {
        val advertisingIdClient = EvtavioAdvertisingIdClient(context, amDebug)
        advertisingIdClient.subscribeAdvertisingIdClient(adRequestCoordinator)
        advertisingIdClient.subscribeAdvertisingIdClient(sessionBuilder)
        advertisingIdClient.start()
    }

    /**
     * Below API 28 (Build.VERSION_CODES.P) the result is true without asking permissionUtility. On
     * newer versions the permission utility decides.
     */
    private fun hasBackgroundPermission(context: Context): Boolean {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) ||
                permissionUtility.hasBackgroundPermission(context)
    }

    /**
     * Constructs the collaborators in dependency order. Each one is built only after the managers
     * it takes as arguments exist, so reordering these steps can make a later constructor read an
     * unassigned lateinit field.
     */
    private fun initialize() {
        if (backgroundModeEnabled &&
            !hasBackgroundPermission(context)
        ) {
            // Thrown before any service is created, so the init catch block handles it with every
            // other lateinit field still unassigned.
            throw Exception(
                "Your app's Gradle settings do not have the " +
                        "android.permission.FOREGROUND_SERVICE permission enabled."
            )
        }
        //Services
        frequencyCapService = FrequencyCapService(sessionRepository = sessionRepository)

        val systemService: AudioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // VolumeService wraps the system AudioManager and is shared with the coordinator,
        // playback, UI, ad and session builder objects created below.
        volumeService = VolumeService(systemService, amDebug)

        locationManager = EvtavioLocationManager(evtavioSettings)


        val evtavioDeviceUtility = DeviceUtility(
            evtavioSettings = evtavioSettings,
            amDebug = amDebug,
            locationManager = locationManager
        )
        deviceUtility = evtavioDeviceUtility

        // The factory returns both the coordinator and the DeveloperUtility. The DeveloperUtility
        // is kept so that getDeveloperUtility can expose it.
        val coordinatorResult =
            AdRequestCoordinator.create(
                context,
                networkModule,
                sessionRepository,
                evtavioSettings,
                sdkVersion,
                deviceId,
                advertisingIdUtility,
                evtavioDeviceUtility,
                regulatoryService,
                volumeService,
                frequencyCapService,
                errorHandler,
                amDebug,
                internetCheckService
            )

        this.adRequestCoordinator = coordinatorResult.coordinator
        developerUtility = coordinatorResult.developerUtility

        // PlaybackManager has to exist before UiManager, TrackingEventManager, DeviceManager,
        // AdManager and CallbackManager, because each of them takes it as an argument.
        playbackManager = PlaybackManager(
            exoPlayerView = exoPlayerView,
            amDebug = amDebug,
            lifecycleOwnerWrapper = LifecycleOwnerWrapperImpl(),
            exoPlayerBuilderWrapper = DefaultExoPlayerBuilderWrapper(),
            mediaItem = MediaItemImp(),
            pauseManager = this.pauseManager,
            evtavioSettings = this.evtavioSettings,
            volumeService = volumeService,
            errorHandler = errorHandler
        )

        clickthroughManager = ClickthroughManager(amDebug, errorHandler)

        adUiManager = UiManager(
            context = context,
            playbackManager = playbackManager,
            amDebug = amDebug,
            clickthroughManager = clickthroughManager,
            adPauseManager = pauseManager,
            sessionRepository = sessionRepository,
            volumeService = volumeService,
            errorHandler = errorHandler
        )

        trackingEventManager = TrackingEventManager(
            evtavioSettings = evtavioSettings,
            clickthroughManager = clickthroughManager,
            networkModule = networkModule,
            playbackManager = playbackManager,
            uiManager = adUiManager,
            sessionRepository = sessionRepository
        )

        // OpenMeasurementManager gets its own OpenMeasurementService and the tracking event
        // manager and UI manager created above.
        openMeasurementManager = OpenMeasurementManager(
            context,
            amDebug,
            trackingEventManager,
            OpenMeasurementService(
                context = context,
                amDebug = amDebug
            ),
            sessionRepository = sessionRepository,
            uiManager = adUiManager,
            errorHandler = errorHandler,
            sdkVersion = sdkVersion
        )

        //granular outgoing signal control
        granularControlManager = OutGoingSignalsGranularControlManager(
            evtavioSettings
        )

        adStorageService = AdStorageService(amDebug)
        // AdRetrievalService combines locally stored ads with the coordinator. AdManager uses it
        // to get ads.
        adRetrievalService = AdRetrievalService(adStorageService, adRequestCoordinator)
        deviceManager = DeviceManager(
            context = context,
            handler = handler,
            amDebug = amDebug,
            audioFocusRequestBuilder = AudioFocusRequestBuilderWrapper(),
            playbackManager = playbackManager,
            pauseManager = pauseManager,
            evtavioSettings = evtavioSettings,
            errorHandler = errorHandler
        )

        // AdManager pulls the device, playback, UI, measurement, frequency-cap and tracking
        // objects together. requestAndPlayAd, skipAd, stopAd and getAdStatus later act on it.
        adManager = AdManager(
            deviceManager = deviceManager,
            playbackManager = playbackManager,
            uiManager = adUiManager,
            openMeasurementManager = openMeasurementManager,
            frequencyCapService = frequencyCapService,
            evtavioSettings = evtavioSettings,
            amDebug = amDebug,
            adRetrievalService = adRetrievalService,
            volumeService = volumeService,
            trackingEventManager = trackingEventManager,
            internetCheckService = internetCheckService,
            pauseManager = pauseManager
        )

        // Replaces nothing yet: this is the first assignment on the success path.
        callbackManager = CallbackManager(
            amDebug = amDebug,
            playbackManager = playbackManager,
            adManager = adManager,
            evtavioSettings = evtavioSettings,
            clickthroughManager = clickthroughManager,
            adUiManager = adUiManager
        )
        // SUCCESS is fired before applyConfig, the session setup and the caching manager run. If
        // one of those later steps throws, the init catch block then also fires FAILED through a
        // new CallbackManager.
        callbackManager.fireOnSDKInitializedCallback(InitializationStatus.SUCCESS)

        // Runs after granularControlManager and locationManager exist, because the setters write
        // to them. It also runs before cacheManger is built, so a forceTestAds value from config
        // reaches that manager.
        applyConfig(config)

        sessionBuilder = SessionRequestBuilder(
            deviceUtility = deviceUtility,
            regulatoryService = regulatoryService,
            evtavioSettings = evtavioSettings,
            sdkVersion = sdkVersion,
            advertisingIdUtility = advertisingIdUtility,
            volumeService = volumeService,
            deviceId = deviceId
        )

        // Kept only as a local. The session builder and the caching manager hold the references to
        // it.
        val sessionManager = SessionManager(
            amDebug = amDebug,
            networkModule = networkModule,
            sessionRequestBuilder = sessionBuilder,
            apiKey = evtavioSettings.apiKey,
            sessionRepository = sessionRepository,
            errorHandler = errorHandler
        )
        sessionBuilder.setSessionManager(sessionManager, context)

        // Needs both adRequestCoordinator and sessionBuilder assigned, since it subscribes them to
        // the advertising id client, and the session manager set on the builder, since the id's
        // arrival is what requests the session.
        determineAdvertisingInfo()

        // Built last because it needs adManager, sessionManager and the final isTestAds value from
        // applyConfig.
        cacheManger = AdCachingManager(
            adRequestCoordinator,
            sessionRepository,
            adStorageService,
            context,
            adManager,
            sessionManager,
            frequencyCapService,
            trackingEventManager,
            isTestAds
        )
    }

    /**
     * Unsubscribes the given callback observer.
     */
    fun removeCallbacks(observer: IEvtavioCallback) {
        // Removes only the given public observer. Internal subscriptions stay until release.
        callbackManager.unsubscribeCallbacks(observer)
    }

    /**
     * Request and Play an Evtavio ad segment
     * @param context required parameter.
     * @param adUnitId required parameter.
     * @param configuration pass an AdConfiguration object or null.
     * @param moment optional parameter.
     */
    @Throws
    internal fun <T : AdConfiguration?> requestAndPlayAd(
        context: Context,
        adUnitId: String,
        configuration: T?,
        moment: Moment?
    ) {
        // A failure to start advertising id retrieval is only logged, and the ad request below
        // still goes ahead.
        try {
            determineAdvertisingInfo()
        } catch (ex: Exception) {
            amDebug.log("Failed to get Advertising id: ${ex.message}")
        }
        // Passes the current isTestAds, so a setForceTestAds call applies from the next request
        // onward.
        adManager.requestAndPlayAdSegment(context, configuration, isTestAds, adUnitId, moment)
    }

    /**
     * Fetching the boolean value to determine whether an ad is available for serve
     *
     * @param adUnitId to determine which adUnit to get availability for
     * @return a boolean of if an ad is available for that adSegment
     */
    internal fun getAdAvailability(adUnitId: String): Boolean {
        // Falls back to true when the session has no ad unit list, when no unit matches the id, or
        // when the matching unit has no availability value. For example, a unit reported with
        // available = false still yields true if a cached sequence exists for it.
        var value =
            sessionRepository
                .adUnits
                ?.find { it.id == adUnitId }
                ?.available ?: true

        //This ensures that if an ad is available from storage
        //then the ad availability is always true
        if (adStorageService.cachedAdSequenceExists(adUnitId)) {
            value = true
        }
        return value
    }

    /**
     * Method to retrieve the current CPM of session ad unit
     * @param adUnitId the id of the session ad unit that is desired
     * @return An object containing the value of the ad unit's CPM
     */
    fun getAdCPM(adUnitId: String): AdEcpm {
        // eCPM from the session's ad unit list. It is used only when the cached sequence supplies
        // no value or currency.
        val ecpm1 =
            sessionRepository
                .adUnits
                ?.find { it.id == adUnitId }
                ?.ecpm
        // eCPM of the first cached ad for this unit. It takes precedence over the session value.
        val ecpm2 = adStorageService.getCachedAdSequence(adUnitId)?.firstOrNull()?.ecpm

        // Value and currency fall back separately, and the value is divided by 1,000,000. For
        // example, with no cache and a session value of 1_500_000 in EUR, the result is 1.5 EUR.
        // With neither source, it is 0.0 USD.
        return AdEcpm((ecpm2?.value ?: ecpm1?.value ?: 0) / 1_000_000f,
            ecpm2?.currency ?: ecpm1?.currency ?: "USD"
        )
    }

    /**
     * Method to get the current AdStatus
     * @return the current AdStatus
     */
    fun getAdStatus(): AdStatus {
        // Checks run in order. A segment that has not started reports IDLE even if pause reasons
        // exist. A started segment reports PAUSED while any reason remains, and PLAYING otherwise.
        return if (!adManager.adSegmentStarted) {
            AdStatus.IDLE
        } else if (pauseManager.getHasPauseReasons()) {
            AdStatus.PAUSED
        } else {
            AdStatus.PLAYING
        }
    }

    /**
     * Gets the developer utility manager
     */
    internal fun getDeveloperUtility(): DeveloperUtility {
        return developerUtility
    }

    internal fun getDoNotSendAnyDeviceIdsForNonConsentedUsers(): Boolean {
        return granularControlManager.doNotSendAnyDeviceIdsForNonConsentedUsers
    }

    /**
     * Gives the current value of whether test ads are enabled
     */
    internal fun getForceTestAds(): Boolean {
        return isTestAds
    }

    internal fun getOnlySendContextualSignals(): Boolean {
        return granularControlManager.onlySendContextualSignals
    }

    internal fun getSendAdvertisingId(): Boolean {
        return granularControlManager.sendAdvertisingId
    }

    internal fun getSendAndroidIdAsAFallback(): Boolean {
        return granularControlManager.sendAndroidIdAsAFallback
    }

    /**
     * Read from the regulatory service, not from the granular control manager that holds the other
     * signal flags.
     */
    internal fun getSendConsentStrings(): Boolean {
        return regulatoryService.sendConsentStrings
    }

    /**
     * Read from the location manager. setOnlySendContextualSignals(true) can turn this to false.
     */
    internal fun getSendGeoLocation(): Boolean {
        return locationManager.sendGeoLocation
    }

    internal fun pauseAd() {
        // Uses its own reason, separate from AppInBackground. Resuming from the background
        // therefore does not undo an explicit pauseAd, and the reverse also holds.
        pauseManager.addPauseReason(PauseAdEnum.PauseMethodCalled)
    }

    /**
     * Unless background mode is enabled, marks the playback lifecycle as paused
     * and adds the app-in-background pause reason.
     */
    internal fun pauseLifeCycle() {
        // Reads backgroundModeEnabled from evtavioSettings, while the permission check in
        // initialize uses the constructor flag. The two differ when a caller passes its own
        // settings object.
        if (!evtavioSettings.backgroundModeEnabled) {
            // Also marks the playback manager as lifecycle-paused in addition to adding the
            // background pause reason.
            playbackManager.isLifeCyclePaused = true
            pauseManager.addPauseReason(PauseAdEnum.AppInBackground)
        }
    }

    /**
     * Unless background mode is enabled, restores application focus
     * and removes the app-in-background pause reason.
     */
    internal fun resumeLifeCycle() {
        if (!evtavioSettings.backgroundModeEnabled) {
            // Restores focus through DeviceManager instead of clearing isLifeCyclePaused here,
            // then removes only the background reason.
            deviceManager.onApplicationFocusRestored()
            pauseManager.removePauseReason(PauseAdEnum.AppInBackground)
        }
    }

    internal fun resumePausedAd() {
        // Removes only the reason pauseAd added. getAdStatus keeps reporting PAUSED while other
        // reasons remain, such as AppInBackground.
        pauseManager.removePauseReason(PauseAdEnum.PauseMethodCalled)
    }

    /**
     * Subscribe callback functions.
     */
    fun setCallbacks(observer: IEvtavioCallback) {
        // Works even after a failed initialization, because callbackManager is always assigned,
        // either in initialize or in the init catch block.
        callbackManager.subscribePublicCallback(observer)
    }

    /**
     * If set to true, then Evtavio will not send any device ids to the Evtavio Ad Server when
     * it is not provided user consent for cookies.
     * @param doNotSendAnyDeviceIdsForNonConsentedUsers the new setting.
     */
    internal fun setDoNotSendAnyDeviceIdsForNonConsentedUsers(doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean) {
        // Stored on the granular control manager, which DeviceUtility, the coordinator and the
        // session builder do not receive directly.
        granularControlManager.doNotSendAnyDeviceIdsForNonConsentedUsers =
            doNotSendAnyDeviceIdsForNonConsentedUsers
    }

    /**
     * Enables or disables test mode
     * @param test a boolean to set the ad test mode
     */
    internal fun setForceTestAds(test: Boolean) {
        // Affects later requestAndPlayAd calls only. The caching manager keeps the value it was
        // constructed with.
        isTestAds = test
    }

    /**
     * If set to true, then Evtavio will only send contextual signals to the Evtavio Ad Server
     * and sending the geolocation is turned off.
     * @param onlySendContextualSignals the new setting.
     */
    internal fun setOnlySendContextualSignals(onlySendContextualSignals: Boolean) {
        granularControlManager.onlySendContextualSignals = onlySendContextualSignals
        // Contextual-only and geolocation exclude each other. Turning contextual-only on forces
        // geolocation off, but turning it off does not turn geolocation back on.
        if (onlySendContextualSignals) {
            locationManager.sendGeoLocation = false
        }
    }

    internal fun setSendAdvertisingId(sendAdvertisingId: Boolean) {
        granularControlManager.sendAdvertisingId = sendAdvertisingId
    }

    internal fun setSendAndroidIdAsAFallback(sendAndroidIdAsFallback: Boolean) {
        granularControlManager.sendAndroidIdAsAFallback = sendAndroidIdAsFallback
    }

    /**
     * Enables or disables sending consent strings
     * @param value a boolean to enable or disable transmission of consent strings
     */
    internal fun setSendConsentStrings(value: Boolean) {
        regulatoryService.sendConsentStrings = value
    }

    /**
     * Enables or disables sending locations information to server
     * @param value a boolean to enable or disable sending locations details
     */
    internal fun setSendGeoLocation(value: Boolean) {
        locationManager.sendGeoLocation = value
        // The counterpart of setOnlySendContextualSignals. Enabling geolocation clears
        // contextual-only, while disabling geolocation leaves contextual-only unchanged.
        if (value) {
            granularControlManager.onlySendContextualSignals = false
        }
    }

    /**
     * Skips an audio ad segment that is currently played.
     */
    internal fun skipAd() {
        val audioAd = playbackManager.audioAd
        // The skip is refused only when an audio ad exists and reports it is not yet skippable.
        // With no audio ad in the playback manager, the request still goes on to AdManager.
        if (audioAd != null && !audioAd.isSkippable()) {
            amDebug.log("Skip request denied: Ad not yet eligible for skipping.")
            return
        }
        adManager.skipAd()
    }

    /**
     * Stops playback of audio ad segment within an ad sequence and stops the playback of the ad sequence.
     */
    internal fun stopAd() {
        // Delegates entirely to AdManager, which ends both the current segment and the rest of the
        // sequence.
        adManager.stopAd()
    }

    /**
     * Unsubscribes all internal callbacks, closes the FrequencyCapService, cleans up the ad cache
     * and clears the shared instance.
     */
    fun release() {
        // Every manager built in initialize must exist here. After a failed initialization, the
        // first unassigned field this touches throws.
        callbackManager.unsubscribeInternalCallbacks()
        playbackManager.unsubscribeCallbacks()
        deviceManager.unsubscribeCallbacks()
        adUiManager.unsubscribeCallbacks()
        trackingEventManager.unsubscribeCallbacks()
        openMeasurementManager.unsubscribeCallbacks()
        adManager.unsubscribeCallback()
        frequencyCapService.close()
        cacheManger.cleanup()
        // Clearing the shared instance makes the next getInstance call construct and initialize a
        // new manager.
        instance = null
    }

    companion object {
        /**
         * The single instance keeps the Context passed to the constructor for as long as it lives,
         * hence the suppressed lint check.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: EvtavioPluginManager? = null

        /**
         * Arguments matter only when no instance exists. Later calls return the existing object
         * and ignore them, although Kotlin still evaluates the default arguments, such as
         * NetworkModule and RegulatoryService, on every call.
         */
        fun getInstance(
            context: Context,
            exoPlayerView: IExoPlayerView,
            handler: Handler,
            amDebug: IAMDebug,
            permissionUtility: IPermissionUtility,
            apiKey: String,
            bundleId: String?,
            backgroundModeEnabled: Boolean = false,
            config: EvtavioConfig?,
            regulatoryService: IRegulatoryService = RegulatoryService(context),
            pauseManager: IAdPauseManager = AdPauseManager(),
            deviceId: String = DeviceSettingsUtils().getDeviceId(context, amDebug) ?: "",
            networkModule: NetworkModule = NetworkModule(context, amDebug),
            sdkVersion: String = "10.1.0",
            evtavioSettings: EvtavioSettings = EvtavioSettings().apply {
                // These values are applied only to the default settings object. A caller-supplied
                // evtavioSettings does not get apiKey, bundleId or backgroundModeEnabled from
                // these parameters.
                this.bundleId = bundleId
                this.apiKey = apiKey
                this.backgroundModeEnabled = backgroundModeEnabled
            },
            advertisingIdUtility: IAdvertisingIdUtility =
                AdvertisingIdUtility(
                    evtavioSettings,
                    amDebug
                ),
            sharedPreferencesUtility: SharedPreferencesUtility = SharedPreferencesUtility(context)
        ): EvtavioPluginManager {
            // Double-checked locking. The volatile read skips the lock once an instance exists,
            // and the second check inside synchronized stops two threads from each building one.
            return instance ?: synchronized(this) {
                instance ?: EvtavioPluginManager(
                    context,
                    exoPlayerView,
                    handler,
                    amDebug,
                    permissionUtility,
                    backgroundModeEnabled,
                    regulatoryService,
                    pauseManager,
                    deviceId,
                    networkModule,
                    sdkVersion,
                    evtavioSettings,
                    advertisingIdUtility,
                    sharedPreferencesUtility,
                    config
                ).also { instance = it }
            }
        }
    }

}
